/*
 * Feeds an ExpandableListView from a list of GradeClassModel grades: group rows show grade names,
 * child rows show that grade's class names, and each child click is passed out as a pair of
 * positions. The list is held by reference, so a caller that changes it must notify the adapter
 * itself; the click listener may be set at any time because it is read when the click happens.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.GradeClassModel;

import java.util.List;

/**
 * Grades as groups, each grade's classes as its children. A tap on a class goes to the
 * OnItemClickListener with the grade's and the class's position.
 */
public class GradeClassAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<GradeClassModel.ListEntity> grades;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int groupPosition, int childPosition);
    }

    public GradeClassAdapter(Context context, List<GradeClassModel.ListEntity> grades) {
        this.context = context;
        this.grades = grades;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getGroupCount() {
        return grades.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A grade whose class list is missing from the data counts as having no children rather
        // than failing.
        List<GradeClassModel.ClassEntity> classes = grades.get(groupPosition).getClassX();
        return classes == null ? 0 : classes.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return grades.get(groupPosition).getClassX().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list view cannot track rows by
        // id across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is; the inflated layout's root must be a TextView or
        // this cast fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_grade_class_grade, parent, false));
        view.setText(grades.get(groupPosition).getGrade_name());
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_grade_class_class, parent, false));
        view.setText(grades.get(groupPosition).getClassX().get(childPosition).getClass_name());
        // The listener is set again on every bind, so a recycled row reports its current
        // positions, not those of the row it showed before.
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(groupPosition, childPosition);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
