/*
 * Fills two rows of labels from a ClassTypeBean tree: grades in the first row and the children of
 * the chosen grade in the second. selectedGrade and selectedKnowledge are the shared state.
 * setDataSource and label clicks change them, showRows redraws both rows from them, and
 * notifySelection sends the deepest chosen type id. The clear and reset buttons share onClick with
 * the labels; reset reruns setDataSource with no initial id. The listener is the inflating context
 * when it implements OnClassifyListener.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ClassTypeBean;

import java.util.List;

/**
 * Category bar of the question screens. The first row lists the top categories (the grades), the
 * optional second row the knowledge categories under the selected grade. The deepest selection is
 * reported as a type id. As with VideoClassHorSelectBar, the hosting activity is the listener when
 * it implements OnClassifyListener.
 */
public class KnowledgeClassifyBar extends LinearLayout implements View.OnClickListener {

    public interface OnClassifyListener {

        void onClassSelected(String typeId);

        void onClassBarCleared();

        void onClassBarReset();
    }

    /**
     * The clear and reset buttons at the end of the first row, and the second row.
     */
    public View extraView;
    public View secondExtraView;
    public View optionalView;

    private LinearLayout gradeRow;
    private LinearLayout knowledgeRow;
    private OnClassifyListener listener;

    private List<ClassTypeBean> grades;
    private ClassTypeBean selectedGrade;
    private ClassTypeBean selectedKnowledge;

    public KnowledgeClassifyBar(Context context) {
        super(context);
        initView(context);
    }

    public KnowledgeClassifyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_knowledge_classify_bar, this);
        gradeRow = (LinearLayout) findViewById(R.id.knowledge_bar_grade_row);
        knowledgeRow = (LinearLayout) findViewById(R.id.knowledge_bar_knowledge_row);
        extraView = findViewById(R.id.knowledge_bar_clear);
        secondExtraView = findViewById(R.id.knowledge_bar_reset);
        optionalView = findViewById(R.id.knowledge_bar_optional);
        extraView.setOnClickListener(this);
        secondExtraView.setOnClickListener(this);
        // Only a context that itself implements the interface is picked up; no setter exists, so
        // other hosts get no callbacks.
        if (context instanceof OnClassifyListener) {
            listener = (OnClassifyListener) context;
        }
    }

    /**
     * Shows the grades and selects the one holding initTypeId, or the first grade when it is null,
     * with its first knowledge category. A null list shows an empty bar.
     */
    public void setDataSource(List<ClassTypeBean> data, String initTypeId) {
        grades = data;
        selectedGrade = null;
        selectedKnowledge = null;
        if (grades != null) {
            for (ClassTypeBean grade : grades) {
                // Picks the first grade, or a later grade whose id equals initTypeId. With a null
                // initTypeId the equals test never holds, so the first grade wins.
                if (selectedGrade == null || grade.getTypeId().equals(initTypeId)) {
                    selectedGrade = grade;
                }
                List<ClassTypeBean> children = grade.getChildren();
                if (children != null && initTypeId != null) {
                    for (ClassTypeBean child : children) {
                        // A child whose id matches selects both it and its parent grade.
                        if (child.getTypeId().equals(initTypeId)) {
                            selectedGrade = grade;
                            selectedKnowledge = child;
                        }
                    }
                }
            }
        }
        // Adds the first child only when initTypeId named no child and not the grade itself. A
        // grade id therefore leaves the second row unselected, while a missing or unknown id (or
        // null) gives the first grade plus its first child.
        if (selectedGrade != null && selectedKnowledge == null && !selectedGrade.getTypeId().equals(initTypeId)
                && selectedGrade.getChildren() != null && selectedGrade.getChildren().size() > 0) {
            selectedKnowledge = selectedGrade.getChildren().get(0);
        }
        showRows();
        // The listener is called from setDataSource as well as on taps, so it fires as soon as
        // data is set.
        notifySelection();
    }

    /**
     * The selected grade, or null before data arrives.
     */
    public ClassTypeBean getSelGradeData() {
        return selectedGrade;
    }

    private void notifySelection() {
        if (listener == null) {
            return;
        }
        // Reports the knowledge category when one is chosen, else the grade; with neither, nothing
        // is sent.
        if (selectedKnowledge != null) {
            listener.onClassSelected(selectedKnowledge.getTypeId());
        } else if (selectedGrade != null) {
            listener.onClassSelected(selectedGrade.getTypeId());
        }
    }

    private void showRows() {
        fillRow(gradeRow, grades, selectedGrade);
        // With no grade chosen the second row is emptied, since fillRow treats a null list as no
        // items.
        fillRow(knowledgeRow, selectedGrade == null ? null : selectedGrade.getChildren(), selectedKnowledge);
    }

    private void fillRow(LinearLayout row, List<ClassTypeBean> items, ClassTypeBean selected) {
        row.removeAllViews();
        if (items == null) {
            return;
        }
        for (ClassTypeBean item : items) {
            TextView label = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.list_item_knowledge_bar, row, false);
            label.setText(item.getTypeName());
            // Compared by reference, so the selection must be the same bean instance as in the
            // list, which holds because both come from the same data.
            label.setSelected(item == selected);
            // The tag carries the bean back to onClick, which also uses the label's parent to tell
            // which row was tapped.
            label.setTag(item);
            label.setOnClickListener(this);
            row.addView(label);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == extraView) {
            // Clear keeps the grade but drops the knowledge choice, and sends onClassBarCleared
            // instead of a new type id.
            selectedKnowledge = null;
            showRows();
            if (listener != null) {
                listener.onClassBarCleared();
            }
            return;
        }
        if (v == secondExtraView) {
            // Reset reselects the first grade and its first child, so the listener gets
            // onClassSelected before onClassBarReset.
            setDataSource(grades, null);
            if (listener != null) {
                listener.onClassBarReset();
            }
            return;
        }
        ClassTypeBean item = (ClassTypeBean) v.getTag();
        ViewGroup row = (ViewGroup) v.getParent();
        if (row == gradeRow) {
            selectedGrade = item;
            List<ClassTypeBean> children = item.getChildren();
            // Choosing a grade also moves to its first knowledge category, or to none when it has
            // no children.
            selectedKnowledge = children != null && children.size() > 0 ? children.get(0) : null;
        } else {
            selectedKnowledge = item;
        }
        showRows();
        notifySelection();
    }
}
