/*
 * Supports assigning a course to an order line. It turns the stored courses into a single-choice
 * dialog with the line's current course preselected, and the caller's callback receives the
 * choice. It also tells whether a line is the first one of its course within an order and maps a
 * course ordinal to its name. Courses are read through the course entity manager again on each
 * call, with nothing cached.
 */
package si.quasara.androidpos.activity.order;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.gui.DialogChoice;
import si.quasara.android.commons.gui.SingleChoiceDialog;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Course;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.Settings;
import si.quasara.androidpos.data.db.CourseEntityManager;

public class CourseHelper {

    private Settings settings;
    private CourseEntityManager courseEntityManager;

    public CourseHelper() {
        settings = PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager().getSettings();
        courseEntityManager = PosApplication.getInstance().getTransientStorageManager().getCourseEntityManager();
    }

    private List<DialogChoice> getCourseChoices(OrderLine orderLine) {
        List<DialogChoice> choices = new ArrayList<>();

        for (Course course : courseEntityManager.findAll()) {
            // A course is marked selected when its ordinal equals the line's course number.
            choices.add(new DialogChoice(course, course.getName(), orderLine.getCourse() == course.getOrdinal().intValue()));
        }

        return choices;
    }

    public void showChoiceDialog(Context context, OrderLine orderLine, SingleChoiceDialog.ChoiceSelectedDialogCallback callback) {
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(
                PosApplication.getInstance().getString(R.string.course),
                getCourseChoices(orderLine),
                callback);
        singleChoiceDialog.show(context);
    }

    /**
     * Scans lines in order and stops at the first line with the same course, so for lines A(course
     * 1), B(course 2), C(course 1) only A is first; C returns false. A line whose course has no
     * match in the order gives false.
     */
    public boolean isFirstLineInCourse(OrderLine line, Order order) {
        int lineCourse = line.getCourse();
        for (OrderLine orderLine : order.getOrderLines()) {
            if (orderLine.getCourse() == lineCourse) {
                return orderLine.equals(line);
            }
        }
        return false;
    }

    /**
     * Linear search by Integer.equals; an unknown or null ordinal returns "" rather than null.
     */
    public String getCourseName(Integer ordinal) {
        for (Course course : courseEntityManager.findAll()) {
            if (course.getOrdinal().equals(ordinal)) {
                return course.getName();
            }
        }
        return "";
    }

}
