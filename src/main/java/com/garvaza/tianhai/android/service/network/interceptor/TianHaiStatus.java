/*
 * Holds the status string parsed from a server reply.
 */
package com.garvaza.tianhai.android.service.network.interceptor;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TianHaiStatus {
    String status;
}
