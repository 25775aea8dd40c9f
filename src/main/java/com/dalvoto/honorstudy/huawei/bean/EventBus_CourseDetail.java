/*
 * Carries a list of BookShelf entries and, optionally, a single BookShelf. The no-argument
 * constructor leaves an empty list and a null bookShelf. The list constructor and setHandler_list
 * keep the caller's list reference rather than a copy.
 */
package com.dalvoto.honorstudy.huawei.bean;

import java.util.ArrayList;

public class EventBus_CourseDetail {
    private ArrayList<BookShelf> handler_list = new ArrayList<>();
    private  BookShelf bookShelf;
    
    public EventBus_CourseDetail(){
    	
    }

    public EventBus_CourseDetail(ArrayList<BookShelf> handler_list) {
        this.handler_list = handler_list;
    }

    public ArrayList<BookShelf> getHandler_list() {
        return handler_list;
    }

    public void setHandler_list(ArrayList<BookShelf> handler_list) {
        this.handler_list = handler_list;
    }

	public BookShelf getBookShelf() {
		return bookShelf;
	}

	public void setBookShelf(BookShelf bookShelf) {
		this.bookShelf = bookShelf;
	}
}
