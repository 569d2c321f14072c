/*
 * One first-level catalogue entry with a title, a start and end page, and a list of Secondary
 * children. Its selection is derived from the children rather than stored: isSelected reports true
 * only when the list is non-empty and every child is selected, and setSelected pushes the value
 * down to all children.
 */
package com.example.kingsunlibrary.LibMain.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级图书目录
 * */
public class Stair {
	
	private int ID;   
	private String Title;     
	private int StartPage;
	private int EndPage;
	private List<Secondary> Secondaries = new ArrayList<Secondary>();
	private boolean selected = false;
	
	public Stair() {
		super();
	}

	/**
	 * This constructor keeps the caller's list itself, while setSecondaries stores a copy.
	 */
	public Stair(int iD, String title, int startPage, int endPage,
			List<Secondary> secondaries) {
		super();
		ID = iD;
		Title = title;
		StartPage = startPage;
		EndPage = endPage;
		Secondaries = secondaries;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getStartPage() {
		return StartPage;
	}

	public void setStartPage(int startPage) {
		StartPage = startPage;
	}

	public int getEndPage() {
		return EndPage;
	}

	public void setEndPage(int endPage) {
		EndPage = endPage;
	}

	public List<Secondary> getSecondaries() {
		return Secondaries;
	}

	public void setSecondaries(List<Secondary> secondaries) {
		Secondaries = new ArrayList<Secondary>(secondaries);
	}

	public boolean isSelected() {
		// For example, 3 of 3 children selected gives true, 2 of 3 gives false, and an empty list
		// gives false; the selected field is never read.
		int count = 0;
		for (int i = 0; i < Secondaries.size(); i++) {
			if(Secondaries.get(i).isSelected()){
				count++;
			}
		}
		if(count == Secondaries.size() && count != 0){
			return true;
		}
		return false;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		setSecondariesSelected(selected); 
	}
	
	public void setSecondariesSelected(boolean selected){
		for (int i = 0; i < Secondaries.size(); i++) {
			Secondaries.get(i).setSelected(selected);
		}
	}

	@Override
	public String toString() {
		return "Stair [ID=" + ID + ", Title=" + Title + ", StartPage="
				+ StartPage + ", EndPage=" + EndPage + ", Secondaries="
				+ Secondaries + "]";
	} 
	
	
}
