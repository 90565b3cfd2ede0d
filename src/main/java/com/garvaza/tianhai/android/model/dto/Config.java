/*
 * Holds the list of Tier entries as a Lombok data class.
 */
package com.garvaza.tianhai.android.model.dto;

import com.garvaza.tianhai.android.model.dto.account.Tier;

import java.util.List;

import lombok.Data;

@Data
public class Config {
    List<Tier> tiers;
}
