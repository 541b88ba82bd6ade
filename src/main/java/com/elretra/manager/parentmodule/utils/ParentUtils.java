package com.elretra.manager.parentmodule.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

public class ParentUtils {

    /**
     * A score as the parent screens show it: a number without trailing zeros ("85.50" -> "85.5",
     * "90.0" -> "90"), "-" when there is none, other text as it is.
     */
    public static String formatScore(String score) {
        if (TextUtils.isEmpty(score)) {
            return "-";
        }
        try {
            return new BigDecimal(score.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return score;
        }
    }
}
