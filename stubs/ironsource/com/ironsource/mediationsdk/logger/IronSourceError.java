/*
 * Stand-in for the IronSource ad SDK's error type.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
