/*
 * A four-level picker (stage, subject, grade, term) shown as horizontal lists, plus an indicator
 * that opens a popup of the chosen term's children. Each list has its own ClassTypeAdapter.
 * Choosing an item makes it current, shows its children in the next list and clears every deeper
 * level; the deepest chosen node's id becomes selectedTypeId. setDataSource either starts with
 * nothing chosen or finds a given id in the tree through restoreSelection and fills in lower
 * levels. Each change goes to a SelectionListener, which is taken from the context when the
 * context implements it.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ClassTypeBean;

import java.util.List;

import unnamed.ClassPopupWindow;

public class VideoClassHorSelectBar extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
		ClassPopupWindow.OnClassSelectedListener {

	public interface SelectionListener {

		public void onSelectionChanged(String typeId);

		public void onDismissed();

		public void onReset();
	}

	static class ViewHolder {
		TextView		label;
	}

	/**
	 * Holds one level's nodes and the index to draw in green; every other row is gray, and -1
	 * highlights none. setItems refreshes the list, while setItemsSilently only swaps the data and
	 * leaves the refresh to a later notifyDataSetChanged.
	 */
	class ClassTypeAdapter extends BaseAdapter {

		private int selectedIndex;

		public void setSelectedIndex(int index) {
			selectedIndex = index;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Clicks are handled by position, so ids are not needed.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			ViewHolder holder;
			// A row is inflated only when no convertView is offered; the holder in its tag saves
			// repeated findViewById on recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();

				v = View.inflate(context, R.layout.list_item_video_hor_select_bar, null);
				holder.label = (TextView) v.findViewById(R.id.list_item_video_hor_select_bar_tv);

				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			final ClassTypeBean item = (ClassTypeBean) getItem(position);

			if (selectedIndex == position) {
				holder.label.setTextColor(getResources().getColor(R.color.common_text_color_green));
			} else {
				holder.label.setTextColor(getResources().getColor(R.color.common_text_color_gray));
			}

			holder.label.setText(item.getTypeName());

			return v;
		}

		public void setItems(List<ClassTypeBean> newItems) {
			items = newItems;
			notifyDataSetChanged();
		}

		public void setItemsSilently(List<ClassTypeBean> newItems) {
			items = newItems;
		}

		private List<ClassTypeBean> items;
	}

	private Context				context;
	private SelectionListener	listener;

	private HorizontalListView	stageList;
	private HorizontalListView	subjectList;
	private HorizontalListView	gradeList;
	private HorizontalListView	termList;
	private View				indicator;
	private View				background;

	private List<ClassTypeBean>	stages;

	private ClassTypeAdapter	stageAdapter;
	private ClassTypeAdapter	subjectAdapter;
	private ClassTypeAdapter	gradeAdapter;
	private ClassTypeAdapter	termAdapter;

	/**
	 * Id of the deepest node chosen, or of the last popup choice; this is the value listeners
	 * receive.
	 */
	private String				selectedTypeId;

	private ClassPopupWindow	popup;

	/**
	 * The current node at each level; null means nothing is chosen there. Each must be a child of
	 * the level above, because onItemClick reads the next level's nodes from it.
	 */
	private ClassTypeBean		currentStage;
	private ClassTypeBean		currentSubject;
	private ClassTypeBean		currentGrade;
	private ClassTypeBean		currentTerm;

	public VideoClassHorSelectBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public VideoClassHorSelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public VideoClassHorSelectBar(Context context) {
		super(context);
		initView(context);
	}

	public void setDataSource(List<ClassTypeBean> stages, String initTypeId) {
		this.stages = stages;
		selectedTypeId = initTypeId;

		// With no initial id, only the stage list is filled, nothing is highlighted, and the
		// listener gets the null or empty id as given.
		if (initTypeId == null || initTypeId.length() == 0) {
			stageAdapter.setSelectedIndex(-1);
			stageAdapter.setItems(stages);
			if (listener != null) {
				listener.onSelectionChanged(selectedTypeId);
			}
			return;
		}

		// restoreSelection ends by throwing once it finds the id, so this catch is its normal
		// exit; the current fields and adapters then hold the path down to the match.
		try {
			restoreSelection(stages, initTypeId, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the search left no subject chosen, the first child is taken at each lower level
		// while children exist, and selectedTypeId follows the deepest one taken.
		if (currentSubject == null) {
			if (currentStage.getChildren() != null) {
				currentSubject = currentStage.getChildren().get(0);
				selectedTypeId = currentSubject.getTypeId();
				subjectAdapter.setSelectedIndex(0);

				subjectAdapter.setItems(currentStage.getChildren());
				if (currentSubject.getChildren() != null) {
					currentGrade = currentSubject.getChildren().get(0);
					selectedTypeId = currentGrade.getTypeId();

					gradeAdapter.setItems(currentSubject.getChildren());
					gradeAdapter.setSelectedIndex(0);

					if (currentGrade.getChildren() != null) {
						currentTerm = currentGrade.getChildren().get(0);
						selectedTypeId = currentTerm.getTypeId();

						termAdapter.setItems(currentGrade.getChildren());
						termAdapter.setSelectedIndex(0);
					}
				} else {
					// With no grades under the subject there can be no term, so the indicator is
					// hidden.
					indicator.setVisibility(GONE);
				}
			}
		}

		// All four lists are refreshed here because restoreSelection filled them with
		// setItemsSilently, which does not notify.
		stageAdapter.notifyDataSetChanged();
		subjectAdapter.notifyDataSetChanged();
		gradeAdapter.notifyDataSetChanged();
		termAdapter.notifyDataSetChanged();

		if (listener != null) {
			listener.onSelectionChanged(selectedTypeId);
		}
	}

	private void initView(Context context) {

		this.context = context;

		View root = LayoutInflater.from(context).inflate(R.layout.widget_video_hor_select_bar, this);

		stageList = (HorizontalListView) root.findViewById(R.id.video_select_stage);
		subjectList = (HorizontalListView) root.findViewById(R.id.video_select_subject);
		gradeList = (HorizontalListView) root.findViewById(R.id.video_select_grade);
		termList = (HorizontalListView) root.findViewById(R.id.video_select_term);

		indicator = root.findViewById(R.id.widget_video_hor_select_bar_indicator);
		background = root.findViewById(R.id.widget_video_hor_select_bar_bg);

		stageAdapter = new ClassTypeAdapter();
		subjectAdapter = new ClassTypeAdapter();
		gradeAdapter = new ClassTypeAdapter();
		termAdapter = new ClassTypeAdapter();

		stageList.setAdapter(stageAdapter);
		subjectList.setAdapter(subjectAdapter);
		gradeList.setAdapter(gradeAdapter);
		termList.setAdapter(termAdapter);

		// In this class the listener can only come from the context; without it, changes are not
		// reported.
		if (context instanceof SelectionListener) {
			listener = (SelectionListener) context;
		}

		stageList.setOnItemClickListener(this);
		subjectList.setOnItemClickListener(this);
		gradeList.setOnItemClickListener(this);
		termList.setOnItemClickListener(this);

		indicator.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (currentTerm != null) {
			// Only a chosen term opens the popup, which lists that term's children with the
			// current id marked and is anchored on background; this is passed twice because it
			// handles both the dismiss and the class-selected callbacks.
			popup = ClassPopupWindow.showPopup(context, currentTerm.getChildren(), background, this, this, selectedTypeId);
		}
	}

	@Override
	public void onDismiss() {
		if (listener != null) {
			listener.onDismissed();
		}
		popup = null;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked list is known by its view id. Each branch highlights the choice, loads the
		// next level's children with nothing highlighted, and clears deeper lists and current
		// nodes. It also hides the indicator; only the term branch shows it again.
		switch (parent.getId()) {
			case R.id.video_select_stage:
				currentStage = stages.get(position);
				stageAdapter.setSelectedIndex(position);
				// The stage list already shows these stages; setItems is called again only to
				// redraw the new highlight.
				stageAdapter.setItems(stages);

				subjectAdapter.setSelectedIndex(-1);
				subjectAdapter.setItems(currentStage.getChildren());
				gradeAdapter.setItems(null);
				termAdapter.setItems(null);

				currentSubject = null;
				currentGrade = null;
				currentTerm = null;

				selectedTypeId = currentStage.getTypeId();
				indicator.setVisibility(GONE);
				break;

			case R.id.video_select_subject:
				// position indexes the current parent's children, which are the items this list
				// shows.
				currentSubject = currentStage.getChildren().get(position);
				subjectAdapter.setSelectedIndex(position);
				subjectAdapter.notifyDataSetChanged();

				gradeAdapter.setSelectedIndex(-1);
				gradeAdapter.setItems(currentSubject.getChildren());
				termAdapter.setItems(null);

				currentGrade = null;
				currentTerm = null;

				selectedTypeId = currentSubject.getTypeId();
				indicator.setVisibility(GONE);
				break;

			case R.id.video_select_grade:
				currentGrade = currentSubject.getChildren().get(position);
				gradeAdapter.setSelectedIndex(position);
				gradeAdapter.notifyDataSetChanged();

				termAdapter.setSelectedIndex(-1);
				termAdapter.setItems(currentGrade.getChildren());

				currentTerm = null;
				selectedTypeId = currentGrade.getTypeId();
				indicator.setVisibility(GONE);
				break;

			case R.id.video_select_term:
				currentTerm = currentGrade.getChildren().get(position);
				termAdapter.setSelectedIndex(position);
				termAdapter.notifyDataSetChanged();

				selectedTypeId = currentTerm.getTypeId();
				indicator.setVisibility(VISIBLE);
				break;

			default:
				break;
		}

		if (listener != null) {
			listener.onSelectionChanged(selectedTypeId);
		}
	}

	@Override
	public void onClassSelected(ClassTypeBean item, View view) {
		// A popup choice replaces selectedTypeId but leaves the four current nodes and the
		// highlights as they were.
		selectedTypeId = item.getTypeId();
		if (listener != null) {
			listener.onSelectionChanged(item.getTypeId());
		}
	}

	/**
	 * 递归查找目标分类，找到时抛出异常结束查找
	 */
	private void restoreSelection(List<ClassTypeBean> classTypes, String selectedTypeId, int level) throws Exception {
		// Depth-first walk. Visiting a node makes it current at its level, highlights it and
		// clears every deeper level, so when the throw comes the fields hold just the path from
		// stage to the match. Searching for a grade id sets stage, then subject, then grade, and
		// leaves term null.
		for (int i = 0; i < classTypes.size(); i++) {
			final ClassTypeBean classType = classTypes.get(i);
			switch (level) {
				case 0:
					currentStage = classType;
					stageAdapter.setSelectedIndex(i);
					stageAdapter.setItemsSilently(classTypes);

					currentSubject = null;
					currentGrade = null;
					currentTerm = null;

					subjectAdapter.setItemsSilently(null);
					gradeAdapter.setItemsSilently(null);
					termAdapter.setItemsSilently(null);
					break;

				case 1:
					currentSubject = classType;
					currentGrade = null;
					currentTerm = null;

					subjectAdapter.setSelectedIndex(i);
					subjectAdapter.setItemsSilently(classTypes);

					gradeAdapter.setItemsSilently(null);
					termAdapter.setItemsSilently(null);
					break;

				case 2:
					currentGrade = classType;
					currentTerm = null;

					gradeAdapter.setSelectedIndex(i);
					gradeAdapter.setItemsSilently(classTypes);

					termAdapter.setItemsSilently(null);
					break;

				case 3:
					currentTerm = classType;
					termAdapter.setSelectedIndex(i);
					termAdapter.setItemsSilently(classTypes);

				// Level 3 falls through to here. Nodes deeper than level 3 change no adapter, but
				// they are still searched and still update the id.
				case 4:
					break;
			}
			// Each visited node writes its id into the field (the parameter selectedTypeId shadows
			// it), so a match at any level leaves its own id there, not an earlier branch's term.
			this.selectedTypeId = classType.getTypeId();

			// The parameter is compared, not the field; a match throws so the whole recursion
			// unwinds at once.
			if (classType.getTypeId().equals(selectedTypeId)) {
				throw new Exception();
			} else {
				if (classType.getChildren() != null) {
					restoreSelection(classType.getChildren(), selectedTypeId, level + 1);
				}
			}
		}
	}
}
