/*
 * Holds one course or video entry with three groups of fields: general course fields, hot-spot
 * item fields (imgUrl, linkUrl, adorder, videoTitle, videoSubTitle) and extras such as price,
 * discount price, book id and tag flags. Each constructor fills only its own group and leaves the
 * rest at Java defaults, except label_status, which starts at -1. fromTypeBo overwrites a subset
 * from another bean, and compareTo orders entries by unitLevel, ascending. The class is
 * Serializable with a fixed serialVersionUID.
 */
package com.dalvoto.honorstudy.huawei.bean;

import java.io.Serializable;
import java.util.List;

public class BookShelf implements Serializable,Comparable<BookShelf>{
	/**
	 * A fixed ID keeps previously serialized instances loadable after compatible field changes;
	 * changing it makes that older data fail to deserialize.
	 */
	private static final long serialVersionUID = -9182034625454335459L;
	/**
	 * Defaults to -1; only the twenty-argument constructor and setLabel_status change it.
	 */
	private int label_status = -1; //标签
	private long id;          //ecs里面的id
	private String title; 
	private String subTitle;        //课程的副标题
	private String videoUrl; //视频的url
	private String picUrl;//图片的url
	private String movieTime;//时长
	private String name;
	private String price;//价格
	private String publisher;
	private String unlockiconUrl;//解锁图片的url
	private String lockIconUrl;
	private int videoId;
	private long videoCount;
	private String description;      //描述
	private int status;              //状态
	private long typeId;
	private String unitDescription;
	private long unitLevel;
	private int resourceType; //课程的类型
	private int fileType;			//课程的播放类型
    /**
     * No constructor sets bookId, so it stays 0 until setBookId is called.
     */
    private int bookId;
    /**
     * Null until setTagFlag is called; no constructor sets it.
     */
    private List<Integer> tagFlag;
	
	//	热点下面的item
	private int adorder;
	private String imgUrl;
	private String linkUrl;
	//	重点推荐bookshef
	private String imageUrl;
	private String videoTitle;
	private String videoSubTitle;
	private int typecode;

	public String getDiscourtPrice() {
		return discourtPrice;
	}

	public void setDiscourtPrice(String discourtPrice) {
		this.discourtPrice = discourtPrice;
	}

	/**
	 * Declared below its accessors; no constructor sets it, so it stays null until
	 * setDiscourtPrice is called.
	 */
	private String discourtPrice;


	public BookShelf() {
		
	}
	
	/**   热点item
	 * @param id
	 * @param videoId
	 * @param imgUrl
	 * @param linkUrl
	 * @param adorder
	 * @param description
	 * @param videoTitle
	 * @param videoSubTitle
	 */
	public BookShelf(long id, int videoId,
			String imgUrl, String linkUrl, int adorder, String description,
			String videoTitle, String videoSubTitle ) {
		// Fills only the hot-spot fields plus id and description; title, picUrl and the other
		// general course fields stay null or zero, and the item's texts sit in videoTitle and
		// videoSubTitle.
		super();
		this.id = id;
		this.videoId = videoId;
		this.imgUrl = imgUrl;
		this.linkUrl = linkUrl;
		this.adorder = adorder;
		this.description = description;
		this.videoTitle = videoTitle;
		this.videoSubTitle = videoSubTitle;
	}
/**  重点推荐item
 * @param id
 * @param title
 * @param subTitle
 * @param videoUrl
 * @param picUrl
 * @param movieTime
 * @param name
 * @param publisher
 * @param unlockiconUrl
 * @param lockIconUrl
 * @param videoId
 * @param videoCount
 * @param status
 * @param typeId
 * @param unitDescription
 * @param unitLevel
 * @param resourceType
 * @param fileType
 */
	public BookShelf(long id, String title, String subTitle, String videoUrl,
			String picUrl, String movieTime, String name, String publisher,
			String unlockiconUrl, String lockIconUrl,
			int videoId, long videoCount, int status, long typeId,
			String unitDescription, long unitLevel, int resourceType,
			int fileType) {
		// Sets the eighteen general course fields; price stays null, label_status stays -1, and
		// the hot-spot fields stay unset.
		super();
		this.id = id;
		this.title = title;
		this.subTitle = subTitle;
		this.videoUrl = videoUrl;
		this.picUrl = picUrl;
		this.movieTime = movieTime;
		this.name = name;
		this.publisher = publisher;
		this.unlockiconUrl = unlockiconUrl;
		this.lockIconUrl = lockIconUrl;
		this.videoId = videoId;
		this.videoCount = videoCount;
		this.status = status;
		this.typeId = typeId;
		this.unitDescription = unitDescription;
		this.unitLevel = unitLevel;
		this.resourceType = resourceType;
		this.fileType = fileType;
	}
	
	/**
	 * Takes the same arguments as the eighteen-argument form, with price inserted after publisher
	 * and label_status added last. Because price sits between two other String parameters, a
	 * swapped argument still compiles.
	 */
	public BookShelf(long id, String title, String subTitle, String videoUrl,
			String picUrl, String movieTime, String name, String publisher,String price,
			String unlockiconUrl, String lockIconUrl,
			int videoId, long videoCount, int status, long typeId,
			String unitDescription, long unitLevel, int resourceType,
			int fileType,int label_status) {
		super();
		this.id = id;
		this.title = title;
		this.subTitle = subTitle;
		this.videoUrl = videoUrl;
		this.picUrl = picUrl;
		this.movieTime = movieTime;
		this.name = name;
		this.publisher = publisher;
		this.price = price;
		this.unlockiconUrl = unlockiconUrl;
		this.lockIconUrl = lockIconUrl;
		this.videoId = videoId;
		this.videoCount = videoCount;
		this.status = status;
		this.typeId = typeId;
		this.unitDescription = unitDescription;
		this.unitLevel = unitLevel;
		this.resourceType = resourceType;
		this.fileType = fileType;
		this.label_status = label_status;
	}
	public int getLabel_status() {
		return label_status;
	}

	public void setLabel_status(int label_status) {
		this.label_status = label_status;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getUnlockiconUrl() {
		return unlockiconUrl;
	}

	public void setUnlockiconUrl(String unlockiconUrl) {
		this.unlockiconUrl = unlockiconUrl;
	}

	public String getLockIconUrl() {
		return lockIconUrl;
	}

	public void setLockIconUrl(String lockIconUrl) {
		this.lockIconUrl = lockIconUrl;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public long getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(long videoCount) {
		this.videoCount = videoCount;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getMovieTime() {
		return movieTime;
	}

	public void setMovieTime(String movieTime) {
		this.movieTime = movieTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public String getUnitDescription() {
		return unitDescription;
	}

	public void setUnitDescription(String unitDescription) {
		this.unitDescription = unitDescription;
	}

	public long getUnitLevel() {
		return unitLevel;
	}

	public void setUnitLevel(long unitLevel) {
		this.unitLevel = unitLevel;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * Overwrites exactly eight fields from curItem and keeps every other field's current value. A
	 * null curItem throws NullPointerException at the first getter call, after nothing has been
	 * assigned.
	 */
	public void fromTypeBo(VideoWithTypeBo curItem) {
		this.id = curItem.getId();
		this.title = curItem.getTitle();
		this.subTitle = curItem.getSubTitle();
		this.videoUrl = curItem.getVideoUrl();
		this.picUrl = curItem.getPicUrl();
		this.movieTime = curItem.getMovieTime();
		this.videoId = curItem.getVideoId();
		this.videoCount = curItem.getVideoCount();
	} 
	
	@Override
	public int compareTo(BookShelf another) {
		// Subtracts the two unitLevel values. For example, levels 2 and 5 give -3, so level 2
		// sorts first. Equal levels give 0 even for different entries, and a stable sort such as
		// Collections.sort keeps those in their original order.
		return (int)(this.unitLevel - another.unitLevel);
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getAdorder() {
		return adorder;
	}

	public void setAdorder(int adorder) {
		this.adorder = adorder;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getTypecode() {
		return typecode;
	}

	public void setTypecode(int typecode) {
		this.typecode = typecode;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoSubTitle() {
		return videoSubTitle;
	}

	public void setVideoSubTitle(String videoSubTitle) {
		this.videoSubTitle = videoSubTitle;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show through getTagFlag.
	 */
	public void setTagFlag(List<Integer> tagFlag) {
		this.tagFlag = tagFlag;
	}
	public List<Integer> getTagFlag() {
		return tagFlag;
	}

}
