/*
 * Keeps one shared list of time marks and keeps it in step with the MarkViews on the timeline
 * pane. creatTimeMark toggles the mark at a time: it adds a new view, changes the type of an
 * existing one, or removes it when the same type is requested again. Deletion hides the view,
 * detaches it from its parent component and drops it from the list.
 */
package org.daltanix.core;

import java.util.Collections;
import java.util.Vector;

import org.daltanix.preference.Preference;
import org.daltanix.views.MarkView;
import org.daltanix.views.TimelinePane;

public class TimeMarkManager {

    private Vector<MarkView> marks = new Vector<MarkView>();
    private static final TimeMarkManager INS = new TimeMarkManager();

    public static TimeMarkManager getTimeMarkManager() {
        return INS;
    }

    private TimeMarkManager() {

    }

    public Vector<MarkView> getMarks() {
        return marks;
    }

    /**
     * Sorts the shared list in place, so the order seen through getMarks changes too.
     */
    public Vector<MarkView> getSortedMarks() {
        Collections.sort(marks);
        return marks;
    }

    public void deleteMark(MarkView m) {
        m.setVisible(false);
        m.getParent().remove(m);
        marks.removeElement(m);
    }

    /**
     * Times must match exactly, and only the first matching mark is removed.
     */
    public void deleteMarkAt(long time) {
        for (int i = 0; i < marks.size(); i++) {
            MarkView markView = marks.get(i);
            if (markView.getTime() == time) {
                markView.setVisible(false);
                markView.getParent().remove(markView);
                marks.removeElement(markView);
                break;
            }
        }
    }

    public void clearAllMarks() {
        for (int i = 0; i < marks.size(); i++) {
            MarkView markView = marks.get(i);
            markView.setVisible(false);
            markView.getParent().remove(markView);
        }
        marks.removeAllElements();
    }

    public void creatTimeMark(long t, int type) {
        MarkView currentMarkView = null;
        boolean exists = false;
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).getTime() == t) {
                exists = true;
                currentMarkView = marks.get(i);
                break;
            }
        }

        // 同一时刻已有标记：类型相同则删除，否则改为新类型
        if (exists && currentMarkView != null) {
            if (currentMarkView.getMarkType() == type) {
                deleteMark(currentMarkView);
            } else {
                currentMarkView.setMarkType(type);
            }
        } else {
            MarkView mark = new MarkView();
            mark.setTime(t);
            mark.setMarkType(type);

            // Places the mark at the x position for time t, shifted 4 left, and 14 above the ruler
            // height.
            mark.setLocation(org.daltanix.core.Convert.time_to_x(t) - 4, Preference.getPreference().getRuler_hight() - 14);
            TimelinePane.getTLPane().add(mark);

            marks.add(mark);
        }
    }

}
