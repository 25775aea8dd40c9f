/*
 * Turns XML from an InputStream into bean objects with Android's pull parser: contracts with their
 * course lists, one course with its videos, a list of preview courses, and a rank list. Each
 * method walks the parser events in one loop. It creates an object at an opening tag, fills it
 * from the text of child tags and adds it to its parent list at the closing tag. The class has no
 * fields, so each call works only on its own local variables. When anything throws, the list
 * methods return a new empty list and parseCourse returns null.
 */
package com.dalvoto.honorstudy.huawei.bean;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullInfoParse {
	/**
	 * ProductName, CurrLevel, CourseType and Course must sit inside a Contract, and Course inside
	 * a CourseType, because each writes to the currently open object; outside one the null
	 * reference throws and the catch returns an empty list.
	 */
	public List<ContractInfo> parseContract(InputStream is){
		List<ContractInfo> contract_list = null;
		List<CourseInfo> course_list  = null;
		ContractInfo contract = null;
		CourseInfo curCourseInfo=null;
		// Category of the latest CourseType tag; it starts as PC and is not reset at a new
		// Contract, so it carries over until the next CourseType.
		String strCourseType = "PC";
		
		try {
			XmlPullParser parser = Xml.newPullParser();  
			parser.setInput(is,"UTF-8");
			
			int eventType = parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					contract_list = new ArrayList<ContractInfo>();
					break;
				case XmlPullParser.START_TAG:
					
					if (parser.getName().equals("Contract")) {						
						course_list = null;						
						contract = new ContractInfo();					
					} else if (parser.getName().equals("ProductName")) {		
						// Each leaf tag steps to the next event and reads its text, and the loop's
						// own next() then reaches the closing tag, which no END_TAG check matches.
						// For an empty element next() already lands on the END_TAG, getText reads
						// from that event, and the loop moves past it.
						eventType = parser.next(); 
						contract.setProductName(parser.getText());
					} else if (parser.getName().equals("CurrLevel")) {		
						eventType = parser.next(); 
						contract.setCurrLevel(parser.getText());
					} else if (parser.getName().equals("CourseType")) {		
						parser.getAttributeCount();
						// Takes the first attribute by position, whatever its name; a CourseType
						// with no attributes makes getAttributeValue throw
						// IndexOutOfBoundsException, which the catch turns into an empty result.
						strCourseType = parser.getAttributeValue(0);
						eventType = parser.getEventType(); 
						// Both branches only open a course list when none is open; the AC choice
						// is acted on at the closing CourseType tag.
						if (strCourseType.equals("AC")) {
							if(course_list==null)
								course_list  = new ArrayList<CourseInfo>();
						}else{
							if(course_list==null)
								course_list  = new ArrayList<CourseInfo>();
						}						
					} else if (parser.getName().equals("Course")) {		
						// Each Course copies the contract's ProductName and CurrLevel as they are
						// at this tag and takes its category from the enclosing CourseType value.
						curCourseInfo = new CourseInfo();	
						curCourseInfo.courseType = 0;
						curCourseInfo.ProductName =  contract.ProductName;
						curCourseInfo.CurrLevel = contract.CurrLevel;
						curCourseInfo.ContractCategory = strCourseType;
					} else if (parser.getName().equals("CourseName")) {		
						eventType = parser.next(); 
						curCourseInfo.setCourseName(parser.getText());
					} else if (parser.getName().equals("CourseThumb")) {		
						eventType = parser.next(); 
						curCourseInfo.setCourseThumb(parser.getText());
					} else if (parser.getName().equals("CourseStatus")) {		
						eventType = parser.next(); 
						curCourseInfo.setCourseStatus(parser.getText());
					} else if (parser.getName().equals("CourseId")) {		
						eventType = parser.next(); 
						curCourseInfo.setCourseId(parser.getText());
					}
					
					
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("Contract")) {		
						contract_list.add(contract);
						contract = null;			
					} else if  (parser.getName().equals("CourseType")) {		
						// Gives the contract a new list holding this group's courses, then drops
						// course_list so the next group starts empty. Example: a CourseType whose
						// first attribute is AC, with two Course elements, calls setAcList with a
						// two-item list; any other value, such as PC, goes to setPcList.
						ArrayList<CourseInfo> templist = new ArrayList<CourseInfo>();
						templist.addAll(course_list);
						if (strCourseType.equals("AC")) {
							contract.setAcList(templist);
						}else{
							contract.setPcList(templist);
						}		
						course_list = null;
					}else if  (parser.getName().equals("Course")) {		
						course_list.add(curCourseInfo);	
						curCourseInfo = null;
					}
	
					break;
				  default : 
				   break; 
				}
				eventType = parser.next();  

			}
			return contract_list;
		} 
		catch (Exception e) {
			
			// A failure anywhere, such as malformed XML, discards contracts already parsed and
			// returns an empty list rather than null or a partial result.
			contract_list = new ArrayList<ContractInfo>();
		}
		
		return contract_list;
	}

	/**
	 * Reads one course: its CourseId and any number of VideoItem elements. Unlike the other
	 * methods it returns null on any failure, for instance a non-numeric id.
	 */
	public CourseInfo parseCourse(InputStream is){
		
		try {
			List<VideoItem> video_list = null;
			CourseInfo curCourseInfo=null;
			VideoItem curVideoItem = null;
			XmlPullParser parser = Xml.newPullParser();  
			parser.setInput(is,"UTF-8");
			
			int eventType = parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					curCourseInfo  = new CourseInfo();
					curCourseInfo.courseType = 1;
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("CourseId")) {		
						eventType = parser.next(); 
						curCourseInfo.setCourseId(parser.getText());
					} else if (parser.getName().equals("VideoItem")) {		
						// The video list is created and passed to setList at the first VideoItem
						// only, so a course without VideoItem elements never gets setList called
						// here.
						if(video_list==null)
						{
							video_list = new ArrayList<VideoItem>();
							curCourseInfo.setList(video_list);
						}
						curVideoItem = new VideoItem();		
						curVideoItem.nType = 7;
					} else if (parser.getName().equals("id")) {		
						eventType = parser.next(); 
						// A missing or non-numeric id throws NumberFormatException and ends the
						// whole parse through the catch.
						curVideoItem.setId(Integer.parseInt(parser.getText()));
					} else if (parser.getName().equals("picUrl")) {		
						eventType = parser.next(); 
						curVideoItem.setPicUrl(parser.getText());
					} else if (parser.getName().equals("videoUrl")) {		
						eventType = parser.next(); 
						curVideoItem.setVideoUrl(parser.getText());
					}else if (parser.getName().equals("title_zh")) {		
						eventType = parser.next(); 
						curVideoItem.title_zh = parser.getText();
					}else if (parser.getName().equals("title")) {		
						eventType = parser.next(); 
						curVideoItem.title = parser.getText();
						// title_zh starts non-null in VideoItem, so this copy applies only after
						// an earlier title_zh element set it to null.
						if(curVideoItem.title_zh == null)
							curVideoItem.title_zh = parser.getText();
					} else if (parser.getName().equals("nType")) {		
						eventType = parser.next(); 
						String strTemp = parser.getText();
						// Maps the text to level, e.g. Medium gives 1 (Easy 0, Hard 2); any other
						// text leaves level at its int default of 0.
						if(strTemp.equals("Easy"))
						{
							curVideoItem.level = 0;
						}else if (strTemp.equals("Medium"))
						{
							curVideoItem.level = 1;
						}else if(strTemp.equals("Hard"))
						{
							curVideoItem.level = 2;
						}
					}
					
					
					break;				
				case XmlPullParser.END_TAG:
					 if  (parser.getName().equals("VideoItem")) {							
						video_list.add(curVideoItem);
						curVideoItem = null;
					}		
					
					break;
				  default : 
				   break; 
				}
				eventType = parser.next();  

			}
			return curCourseInfo;
		} 
		catch (Exception e) {
			
			return null;
		}
	}

	/**
	 * Builds a list of courses, each with its own videos; VideoItem handling matches parseCourse,
	 * but CourseName and CourseStatus are read and CourseId is not.
	 */
	public List<CourseInfo> parsePreview(InputStream is){
		List<CourseInfo> course_list  = null;
		List<VideoItem> video_list = null;

		CourseInfo curCourseInfo=null;
		VideoItem curVideoItem = null;		
		
		try {
			XmlPullParser parser = Xml.newPullParser();  
			
			parser.setInput(is,"UTF-8");
			
			int eventType = parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					course_list  = new ArrayList<CourseInfo>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("Course")) {						
						// Clearing video_list at each Course makes the next VideoItem create and
						// attach a fresh list, so one course's videos never go into another's
						// list.
						video_list = null;						
						curCourseInfo = new CourseInfo();	
						curCourseInfo.courseType = 1;	
					} else if (parser.getName().equals("CourseName")) {		
						eventType = parser.next(); 
						curCourseInfo.setCourseName(parser.getText());
					} else if (parser.getName().equals("CourseStatus")) {		
						eventType = parser.next(); 
						curCourseInfo.setCourseStatus(parser.getText());
					} else if (parser.getName().equals("VideoItem")) {		
						if(video_list==null)
						{
							video_list = new ArrayList<VideoItem>();
							curCourseInfo.setList(video_list);
						}
						curVideoItem = new VideoItem();		
						curVideoItem.nType = 7;
					} else if (parser.getName().equals("id")) {		
						eventType = parser.next(); 
						curVideoItem.setId(Integer.parseInt(parser.getText()));
					} else if (parser.getName().equals("picUrl")) {		
						eventType = parser.next(); 
						curVideoItem.setPicUrl(parser.getText());
					} else if (parser.getName().equals("videoUrl")) {		
						eventType = parser.next(); 
						curVideoItem.setVideoUrl(parser.getText());
					}else if (parser.getName().equals("title_zh")) {		
						eventType = parser.next(); 
						curVideoItem.title_zh = parser.getText();
					}else if (parser.getName().equals("title")) {		
						eventType = parser.next(); 
						curVideoItem.title = parser.getText();
						if(curVideoItem.title_zh == null)
							curVideoItem.title_zh = parser.getText();
					} else if (parser.getName().equals("nType")) {		
						eventType = parser.next(); 
						String strTemp = parser.getText();
						if(strTemp.equals("Easy"))
						{
							curVideoItem.level = 0;
						}else if (strTemp.equals("Medium"))
						{
							curVideoItem.level = 1;
						}else if(strTemp.equals("Hard"))
						{
							curVideoItem.level = 2;
						}
					}
					
					
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("Course")) {		
						course_list.add(curCourseInfo);
						curCourseInfo = null;			
					}else  if  (parser.getName().equals("VideoItem")) {		
						video_list.add(curVideoItem);
						curVideoItem = null;
					}
	
					break;
				  default : 
				   break; 
				}
				eventType = parser.next();  

			}
			return course_list;
		} 
		catch (Exception e) {
			
			course_list = new ArrayList<CourseInfo>();
		}
		
		return course_list;
	}
	
	
	/**
	 * Collects one RankInfo per User element; every value, including Integral and SpeakScore, is
	 * kept as text, so no number parsing happens here.
	 */
	public ArrayList<RankInfo> parseRank(InputStream is){
		ArrayList<RankInfo> rank_list = null;
		RankInfo curRankInfo=null;
		
		
		try {
			XmlPullParser parser = Xml.newPullParser();  
			
			parser.setInput(is,"UTF-8");
			
			int eventType = parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					rank_list  = new ArrayList<RankInfo>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("User")) {						
						curRankInfo = new RankInfo();	
					} else if (parser.getName().equals("UserId")) {		
						eventType = parser.next(); 
						curRankInfo.setUserId(parser.getText());
					} else if (parser.getName().equals("UserName")) {		
						eventType = parser.next(); 
						curRankInfo.setUserName(parser.getText());
					} else if (parser.getName().equals("Integral")) {		
						eventType = parser.next(); 
						curRankInfo.setIntegral(parser.getText());
					} else if (parser.getName().equals("SpeakScore")) {		
						eventType = parser.next(); 
						curRankInfo.setSpeakScore(parser.getText());
					} else if (parser.getName().equals("Share")) {		
						eventType = parser.next(); 
						curRankInfo.setShare(parser.getText());
					} 				
					
					break;
				case XmlPullParser.END_TAG:
					// RankInfo's constructor sets UserId to an empty string, so a User with no
					// UserId element is dropped below, as is one whose UserId text is null or
					// empty.
					if (parser.getName().equals("User")) {		
						//如果该用户合法则添加，并且不是空
						if(curRankInfo.UserId != null && !curRankInfo.UserId.equals(""))
							rank_list.add(curRankInfo);
						curRankInfo = null;			
					}			
	
					break;
				  default : 
				   break; 
				}
				eventType = parser.next();  

			}
			return rank_list;
		} 
		catch (Exception e) {
			
			rank_list = new ArrayList<RankInfo>();
		}
		
		return rank_list;
	}
}
