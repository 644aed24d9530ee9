/*
 * Stores and compares lock patterns as digit strings in the shared preferences file. Each cell
 * becomes row * 3 + column, so the diagonal (0,0), (1,1), (2,2) is saved as "048". checkPattern
 * encodes the given pattern the same way and compares it with the saved string.
 */
package com.norvaro.utils;

import android.content.Context;

import com.norvaro.ui.LockPatternView;

import java.util.List;

/**
 * 保存并校验手势密码, 图案以点的序号(row * 3 + column)串的形式保存
 */
public class LockPatternUtils {
    private static final String KEY_LOCK_PATTERN = "lock_pattern";

    private final Context mContext;

    public LockPatternUtils(Context context) {
        mContext = context;
    }

    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        UtilSharedPreference.saveString(mContext, KEY_LOCK_PATTERN, patternToString(pattern));
    }

    /**
     * 没有设置手势密码时返回 ""
     */
    public String getLockPaternString() {
        return UtilSharedPreference.getStringValue(mContext, KEY_LOCK_PATTERN);
    }

    /**
     * @return 1 一致, 0 不一致, -1 还没有设置手势密码
     */
    public int checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = getLockPaternString();
        // An empty saved string counts as unset, so saving an empty pattern also makes every check
        // return -1.
        if (saved.isEmpty()) {
            return -1;
        }
        return saved.equals(patternToString(pattern)) ? 1 : 0;
    }

    public void clearLock() {
        UtilSharedPreference.clearDataByKey(mContext, KEY_LOCK_PATTERN);
    }
}
