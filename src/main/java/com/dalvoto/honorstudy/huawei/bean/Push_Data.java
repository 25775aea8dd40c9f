/*
 * Holds three ints and one string and compares by value: equals and hashCode both use every field,
 * so two instances built with the same arguments are equal and hash alike.
 */
package com.dalvoto.honorstudy.huawei.bean;

public class Push_Data {

	private  int category_id;
	
	private int video_id ; 
	
	private int bookshelf_id; 
	
	private String  category_name;
	

	
	
	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getVideo_id() {
		return video_id;
	}

	public void setVideo_id(int video_id) {
		this.video_id = video_id;
	}

	public int getBookshelf_id() {
		return bookshelf_id;
	}

	public void setBookshelf_id(int bookshelf_id) {
		this.bookshelf_id = bookshelf_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	/**
	 * Sets all four fields; the no-argument constructor leaves the ints at 0 and category_name
	 * null.
	 */
	public Push_Data(int category_id, int video_id, int bookshelf_id,
			String category_name ) {
		super();
		this.category_id = category_id;
		this.video_id = video_id;
		this.bookshelf_id = bookshelf_id;
		this.category_name = category_name;
	
	}

	public Push_Data() {
		super();
	}

	/**
	 * Example with bookshelf_id 2, category_id 3, null category_name and video_id 5: 1, 33, 1026,
	 * 31806, 985991. Since every field has a setter, changing one after storing the object in a
	 * hash-based collection changes its hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + bookshelf_id;
		result = prime * result + category_id;
		result = prime * result + ((category_name == null) ? 0 : category_name.hashCode());
		result = prime * result + video_id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes means an instance of a subclass never equals a plain Push_Data.
		if (getClass() != obj.getClass())
			return false;
		Push_Data other = (Push_Data) obj;
		if (bookshelf_id != other.bookshelf_id)
			return false;
		if (category_id != other.category_id)
			return false;
		if (category_name == null) {
			if (other.category_name != null)
				return false;
		} else if (!category_name.equals(other.category_name))
			return false;
		if (video_id != other.video_id)
			return false;
		return true;
	}
}
