/*
 * A job's id and name, which can be read from JSON through fromJson.
 */
package com.garvaza.tianhai.android.model.dto.account;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import lombok.Data;

@Data
public class PlayerJob {
    int jobId;
    String jobName;

    /**
     * Maps snake_case keys to these fields, so "job_id" fills jobId and "job_name" fills jobName;
     * each call builds a new Gson.
     */
    public static PlayerJob fromJson(String json) {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
                .fromJson(json, PlayerJob.class);
    }
}
