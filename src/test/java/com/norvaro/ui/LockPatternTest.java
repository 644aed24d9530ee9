/*
 * Draws lock patterns on LockPatternView with synthetic touch events and checks how
 * LockPatternUtils encodes, saves, matches and clears them. The pattern passed to the listener
 * when the finger lifts is what gets tested.
 */
package com.norvaro.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.norvaro.utils.LockPatternUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {

    /** Draws through the cells given as {row, column} on a 300x300 pad and returns what it detected. */
    private static List<LockPatternView.Cell> draw(int[]... cells) {
        // The pad is laid out as a 3x3 grid of 100-pixel cells.
        LockPatternView pad = new LockPatternView(RuntimeEnvironment.getApplication());
        pad.layout(0, 0, 300, 300);
        final List<List<LockPatternView.Cell>> detected = new ArrayList<>();
        // Only onPatternDetected records anything, and the assertion below requires it to fire
        // exactly once per drawing.
        pad.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() { }

            public void onPatternCleared() { }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) { }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) { detected.add(pattern); }
        });
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // The first cell gets ACTION_DOWN and the rest ACTION_MOVE, each at its cell's centre:
            // x is 50 + column*100 and y is 50 + row*100, so {1,1} is touched at (150,150).
            pad.onTouchEvent(MotionEvent.obtain(t, t, action, 50 + cells[i][1] * 100, 50 + cells[i][0] * 100, 0));
        }
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 250, 0));
        assertEquals(1, detected.size());
        return detected.get(0);
    }

    @Test
    public void savedPatternMatchesOnlyTheSameDrawingUntilCleared() {
        LockPatternUtils utils = new LockPatternUtils(RuntimeEnvironment.getApplication());
        List<LockPatternView.Cell> z = draw(new int[]{0, 0}, new int[]{0, 1}, new int[]{0, 2}, new int[]{1, 1}, new int[]{2, 0});
        // Each cell is encoded as row*3 + column: {0,0}=0, {0,1}=1, {0,2}=2, {1,1}=4, {2,0}=6,
        // which gives "01246".
        assertEquals("01246", LockPatternUtils.patternToString(z));
        // With nothing saved, the check returns -1.
        assertEquals(-1, utils.checkPattern(z));

        utils.saveLockPattern(z);
        // A new LockPatternUtils still matches, so the saved pattern is not held only in the utils
        // object.
        assertEquals(1, new LockPatternUtils(RuntimeEnvironment.getApplication()).checkPattern(
                draw(new int[]{0, 0}, new int[]{0, 1}, new int[]{0, 2}, new int[]{1, 1}, new int[]{2, 0})));
        // the same cells in another order are another pattern
        assertEquals(0, utils.checkPattern(draw(new int[]{2, 0}, new int[]{1, 1}, new int[]{0, 2}, new int[]{0, 1}, new int[]{0, 0})));

        utils.clearLock();
        // Clearing leaves an empty stored string, and checking goes back to -1.
        assertEquals("", utils.getLockPaternString());
        assertEquals(-1, utils.checkPattern(z));
    }
}
