/*
 * Adapts a list of teacher entries to an expandable list. Each teacher is a group row showing name
 * and identity, and its single child row shows the phone. A row is inflated once and then refilled
 * from the entry at its position. The list passed in is read on every call, so it must not be
 * null.
 */
package com.elretra.manager.parentmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.TeacherPhoneModel;

import java.util.List;

/**
 * The contacts list: a row per teacher with name and identity label, expanding to the phone.
 */
public class TeacherAddressAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<TeacherPhoneModel.TeacherEntity> teachers;

    public TeacherAddressAdapter(Context context, List<TeacherPhoneModel.TeacherEntity> teachers) {
        this.inflater = LayoutInflater.from(context);
        this.teachers = teachers;
    }

    @Override
    public int getGroupCount() {
        return teachers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every teacher has exactly one child, the phone row, whatever the group.
        return 1;
    }

    @Override
    public TeacherPhoneModel.TeacherEntity getGroup(int groupPosition) {
        return teachers.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return teachers.get(groupPosition).getPhone();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: they shift whenever
        // the list changes.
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
        // A recycled row is refilled rather than reinflated, so both text fields are set again on
        // every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.p_item_teacher_address, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.teacher_name)).setText(getGroup(groupPosition).getName());
        ((TextView) convertView.findViewById(R.id.teacher_identity)).setText(getGroup(groupPosition).getIdentity());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.p_item_teacher_phone, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.teacher_phone)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Phone rows take no selection, so tapping one selects nothing.
        return false;
    }
}
