package com.garvaza.tianhai.android.model.dto.messaging;

import lombok.Data;

@Data
public class PayloadWrapper {
    /**
     * The Payload as a JSON string.
     */
    String payload;
}
