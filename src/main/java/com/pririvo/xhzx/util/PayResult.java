/*
 * Copies the two entries out of the pay SDK's result map once, at construction; a null map leaves
 * both fields null.
 */
package com.pririvo.xhzx.util;

import java.util.Map;

/** Alipay's pay result map: resultStatus (9000 paid) and result. */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        // A key missing from the map also gives null.
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
