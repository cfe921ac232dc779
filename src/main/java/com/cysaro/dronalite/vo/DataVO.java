/*
 * Holds one content item as a serializable set of fields with getters and setters, and no logic
 * ties the fields together beyond two null guards. Almost every text field starts as an empty
 * string, and the nested objects and lists start as new instances, so a fresh object can be read
 * without null checks. The exceptions are userProfileUrl, userPlusCount, userName, gallery_thumb
 * and the nested quiz item, which start null. Setters store whatever they receive, including null,
 * and the list getters return the stored list itself, so a change made through either is seen by
 * every holder of the object.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable lets whole instances be written with Java object streams. Every non-transient field
 * is written, including the nested VOs, the lists and the nested quiz item, so those types must
 * also be Serializable or writing throws NotSerializableException.
 */
public class DataVO implements Serializable {

	/**
	 * Each string here starts empty instead of null, so callers can call length() or equals() on a
	 * new object; a setter given null removes that guarantee for its field.
	 */
	private String type = "", cid = "", feed_id = "", title = "",
			speaker = "", time = "", thumburl = "", contentUrl = "",
			low_url = "", med_url = "", high_url = "", high_size = "",
			med_size = "", low_size = "", audioUrl = "", audio_size = "",
			pdfUrl = "", pdf_size = "", high_thumb = "", low_thumb = "",
			total_result_count = "", text = "", text_from = "",
			text_source = "", category = "", info = "", html_text = "",
			content_Open_Text = "", modify_date = "", admin_message = "",
			article_source = "", subType = "", timeAgo = "",
			feedAuthorUserId = "", content_downloaddate = "",optionalName = "", optionalSubName = "";

	/**
	 * Both start false, the Java default for boolean fields, because they have no initializer.
	 */
	private boolean isFav, isBookMarked;

	/**
	 * Only timeStampInMillSec is set explicitly; views, likes and comments get the Java default of
	 * 0, so 0 means both "never set" and a real zero count.
	 */
	private long timeStampInMillSec = 0, views, likes, comments;

	/**
	 * Starts as an empty list; setRecommendedBYList swaps in the caller's list without copying it,
	 * so later edits to that list show up here.
	 */
	private ArrayList<RecommendedByVO> recommendedBYList = new ArrayList<>();
	/**
	 * These have no initializer and stay null until their setters run, unlike most other strings
	 * in the class.
	 */
	private String userProfileUrl, userPlusCount, userName;

	/**
	 * A nested item of the same type, null until setQuizVO stores one; serializing this object
	 * also writes the nested one and everything it refers to.
	 */
	private DataVO oQuizVO;

	/**
	 * Built at declaration, so the getter is non-null on a new object; the constructor then
	 * replaces perishableVO with a second new instance.
	 */
	private PerishableVO perishableVO = new PerishableVO();
	private ThankYouContentVO thankYouContentVo = new ThankYouContentVO();

	/**
	 * Permission flags default to true, so an item allows recommending and commenting until a
	 * setter turns them off.
	 */
	private boolean can_recommend = true;
	private boolean can_comment = true;

	private String sharable = "";

	/**
	 * A new item counts as read and is not a notification until the setters say otherwise.
	 */
	private boolean isRead = true;
	private boolean isNotification = false;
	/**
	 * Kept apart from can_recommend; the two flags are set and read independently, and nothing
	 * here keeps them in step.
	 */
	private boolean Recommendable= true;
	/**
	 * Created up front so getNotificationVo never returns null on a new object; setNotificationVo
	 * stores the given reference, even null.
	 */
	private NotificationsFeedsVO notificationVo = new NotificationsFeedsVO();
	private String date = "";

	// quiz
	private String question_mode = "";
	private String quiz_mode = "";
	private String venue = "";
	private String attempt_count = "";
	// -----
	private String text_subtype = "";

	/**
	 * Has no initializer, unlike its neighbours, so getGallery_thumb returns null until set.
	 */
	private String gallery_thumb;
	/**
	 * Capitalised name; setInbox_id assigns it without this because its parameter differs in case.
	 */
	private String Inbox_id = "";

	//for notification
	private String noti_id = "", app_id = "", app_icon = "",
			noti_time_stamp = "", app_data = "", app_noti_title = "";

	/**
	 * Quiz pages, gallery images, slides and form controls all start as empty lists, and each
	 * setter replaces the list reference without copying.
	 */
	private ArrayList<QuizPagesVO> quizList = new ArrayList<>();

	private ArrayList<GalleryImagesVO> image_url = new ArrayList<>();

	//slide list
	private ArrayList<SlidesVO> _slideList = new ArrayList<>();
	private String notificationRedirectTo = "";
	private String notificationActionDataJsonArray = "";
	// -----

	private ArrayList<FormBuilderVO> control_list = new ArrayList<>();

	private String hiddenPayload = "";



	/**
	 * Field initializers run before this body, so perishableVO first gets one new instance and
	 * then a second one here; every other field keeps the value from its declaration.
	 */
	public DataVO() {
		perishableVO = new PerishableVO();
	}

	public String getAdmin_message() {
		return admin_message;
	}

	public String getAppIcon() {
		return app_icon;
	}

	public String getAppId() {
		return app_id;
	}

	public String getAppNotiTitle() {
		return app_noti_title;
	}

	public String getArticle_source() {
		return article_source;
	}

	public String getAttempt_count() {
		return attempt_count;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getAudio_size() {
		return audio_size;
	}

	public String getCategory() {
		return category;
	}

	public String getCid() {
		return cid;
	}

	public long getComments() {
		return comments;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getContent_Open_Text() {
		return content_Open_Text;
	}

	public String getContent_downloaddate() {
		return content_downloaddate;
	}

	/**
	 * Returns the stored list, not a copy, so adding or removing controls through it changes this
	 * object.
	 */
	public ArrayList<FormBuilderVO> getControl_list() {
		return control_list;
	}

	public String getDate() {
		return date;
	}

	public String getFeedAuthorUserId() {
		return feedAuthorUserId;
	}

	public String getFeed_id() {
		return feed_id;
	}

	public String getGallery_thumb() {
		return gallery_thumb;
	}

	public String getHiddenPayload() {
		return hiddenPayload;
	}

	public String getHigh_size() {
		return high_size;
	}

	public String getHigh_thumb() {
		return high_thumb;
	}

	public String getHigh_url() {
		return high_url;
	}

	public String getHtml_text() {
		return html_text;
	}

	public ArrayList<GalleryImagesVO> getImage_url() {
		return image_url;
	}

	public String getInbox_id() {
		return Inbox_id;
	}

	public String getInfo() {
		return info;
	}

	public long getLikes() {
		return likes;
	}

	public String getLow_size() {
		return low_size;
	}

	public String getLow_thumb() {
		return low_thumb;
	}

	public String getLow_url() {
		return low_url;
	}

	public String getMed_size() {
		return med_size;
	}

	public String getMed_url() {
		return med_url;
	}

	public String getModify_date() {
		return modify_date;
	}

	public String getNotiAppData() {
		return app_data;
	}

	public String getNotiId() {
		return noti_id;
	}

	public String getNotiTimeStamp() {
		return noti_time_stamp;
	}

	public String getNotificationActionDataJsonArray() {
		return notificationActionDataJsonArray;
	}

	public String getNotificationRedirectTo() {
		return notificationRedirectTo;
	}

	public NotificationsFeedsVO getNotificationVo() {
		return notificationVo;
	}

	/**
	 * Turns a null stored by setOptionalName into an empty string, so this getter never returns
	 * null, which the plain getters do not guarantee.
	 */
	public String getOptionalName() {
		if(optionalName == null) {
			return "";
		}
		return optionalName;
	}

	/**
	 * Same null-to-empty guard as getOptionalName, for the sub name.
	 */
	public String getOptionalSubName() {
		if (optionalSubName == null) {
			return "";
		}
		return optionalSubName;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public String getPdf_size() {
		return pdf_size;
	}

	public PerishableVO getPerishableVO() {
		return perishableVO;
	}

	public String getQuestion_mode() {
		return question_mode;
	}

	public ArrayList<QuizPagesVO> getQuizList() {
		return quizList;
	}

	/**
	 * Null until setQuizVO runs; callers must check before reading from it.
	 */
	public DataVO getQuizVO() {
		return oQuizVO;
	}

	public String getQuiz_mode() {
		return quiz_mode;
	}

	public ArrayList<RecommendedByVO> getRecommendedBYList() {
		return recommendedBYList;
	}

	public String getSharable() {
		return sharable;
	}

	/**
	 * Reads a field declared near the end of the class; Java lets a method use a field declared
	 * below it.
	 */
	public long getSlideWatchedTime() {
		return slideWatchedTime;
	}

	public String getSlidesSeen() {
		return slidesSeen;
	}

	public String getSpeaker() {
		return speaker;
	}

	public String getSubType() {
		return subType;
	}

	public String getText() {
		return text;
	}

	public String getTextSubtype() {
		return text_subtype;
	}

	public String getText_from() {
		return text_from;
	}

	public String getText_source() {
		return text_source;
	}

	public ThankYouContentVO getThankYouContentVo() {
		return thankYouContentVo;
	}

	public String getThumburl() {
		return thumburl;
	}

	public String getTime() {
		return time;
	}

	public String getTimeAgo() {
		return timeAgo;
	}

	public long getTimeStampInMillSec() {
		return timeStampInMillSec;
	}

	public String getTitle() {
		return title;
	}

	public String getTotal_result_count() {
		return total_result_count;
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns upNextCid, which is declared with the other trailing fields and starts empty.
	 */
	public String getUpNextCid() {
		return upNextCid;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPlusCount() {
		return userPlusCount;
	}

	public String getUserProfileUrl() {
		return userProfileUrl;
	}

	public String getVenue() {
		return venue;
	}

	public long getViews() {
		return views;
	}

	public ArrayList<SlidesVO> get_slideList() {
		return _slideList;
	}

	public boolean isBookMarked() {
		return isBookMarked;
	}

	public boolean isCan_comment() {
		return can_comment;
	}

	/**
	 * Defaults to false, unlike can_comment and can_recommend, so email stays off until
	 * setCan_email(true).
	 */
	public boolean isCan_email() {
		return can_email;
	}

	public boolean isCan_recommend() {
		return can_recommend;
	}

	public boolean isFav() {
		return isFav;
	}

	/**
	 * Defaults to false through its trailing declaration.
	 */
	public boolean isIs_direct_link() {
		return is_direct_link;
	}

	public boolean isNotification() {
		return isNotification;
	}

	public boolean isRead() {
		return isRead;
	}

	public boolean isRecommendable() {
		return Recommendable;
	}

	public void setAdmin_message(String admin_message) {
		this.admin_message = admin_message;
	}

	public void setAppIcon(String app_icon) {
		this.app_icon = app_icon;
	}

	public void setAppId(String app_id) {
		this.app_id = app_id;
	}

	public void setAppNotiTitle(String app_noti_title) {
		this.app_noti_title = app_noti_title;
	}

	public void setArticle_source(String article_source) {
		this.article_source = article_source;
	}

	public void setAttempt_count(String attempt_count) {
		this.attempt_count = attempt_count;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void setAudio_size(String audio_size) {
		this.audio_size = audio_size;
	}

	public void setBookMarked(boolean isBookMarked) {
		this.isBookMarked = isBookMarked;
	}

	public void setCan_comment(boolean can_comment) {
		this.can_comment = can_comment;
	}

	public void setCan_email(boolean can_email) {
		this.can_email = can_email;
	}

	public void setCan_recommend(boolean can_recommend) {
		this.can_recommend = can_recommend;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setComments(long comments) {
		this.comments = comments;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public void setContent_Open_Text(String content_Open_Text) {
		this.content_Open_Text = content_Open_Text;
	}

	public void setContent_downloaddate(String content_downloaddate) {
		this.content_downloaddate = content_downloaddate;
	}

	/**
	 * Stores the given reference as is; passing null makes getControl_list return null.
	 */
	public void setControl_list(ArrayList<FormBuilderVO> control_list) {
		this.control_list = control_list;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	public void setFeedAuthorUserId(String feedAuthorUserId) {
		this.feedAuthorUserId = feedAuthorUserId;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public void setGallery_thumb(String gallery_thumb) {
		this.gallery_thumb = gallery_thumb;
	}

	public void setHiddenPayload(String hiddenPayload) {
		this.hiddenPayload = hiddenPayload;
	}

	public void setHigh_size(String high_size) {
		this.high_size = high_size;
	}

	public void setHigh_thumb(String high_thumb) {
		this.high_thumb = high_thumb;
	}

	public void setHigh_url(String high_url) {
		this.high_url = high_url;
	}

	public void setHtml_text(String html_text) {
		this.html_text = html_text;
	}


	public void setImage_url(ArrayList<GalleryImagesVO> image_url) {
		this.image_url = image_url;
	}

	/**
	 * No this prefix is needed because the field Inbox_id and the parameter inbox_id differ in
	 * case.
	 */
	public void setInbox_id(String inbox_id) {
		Inbox_id = inbox_id;
	}

	public void setInfo(String info) {
		this.info = info;
	}


	public void setIs_direct_link(boolean is_direct_link) {
		this.is_direct_link = is_direct_link;
	}

	public void setLikes(long likes) {
		this.likes = likes;
	}

	public void setLow_size(String low_size) {
		this.low_size = low_size;
	}

	public void setLow_thumb(String low_thumb) {
		this.low_thumb = low_thumb;
	}

	public void setLow_url(String low_url) {
		this.low_url = low_url;
	}

	public void setMed_size(String med_size) {
		this.med_size = med_size;
	}

	public void setMed_url(String med_url) {
		this.med_url = med_url;
	}

	public void setModify_date(String modify_date) {
		this.modify_date = modify_date;
	}

	public void setNotiAppData(String app_data) {
		this.app_data = app_data;
	}

	public void setNotiId(String noti_id) {
		this.noti_id = noti_id;
	}

	public void setNotiTimeStamp(String noti_time_stamp) {
		this.noti_time_stamp = noti_time_stamp;
	}

	public void setNotification(boolean isNotification) {
		this.isNotification = isNotification;
	}

	public void setNotificationActionDataJsonArray(
			String notificationActionDataJsonArray) {
		this.notificationActionDataJsonArray = notificationActionDataJsonArray;
	}

	public void setNotificationRedirectTo(String notificationRedirectTo) {
		this.notificationRedirectTo = notificationRedirectTo;
	}

	public void setNotificationVo(NotificationsFeedsVO notificationVo) {
		this.notificationVo = notificationVo;
	}

	/**
	 * Accepts null; getOptionalName then turns it into an empty string when read.
	 */
	public void setOptionalName(String optionalName) {
		this.optionalName = optionalName;
	}

	public void setOptionalSubName(String optionalSubName) {
		this.optionalSubName = optionalSubName;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public void setPdf_size(String pdf_size) {
		this.pdf_size = pdf_size;
	}

	public void setPerishableVO(PerishableVO perishableVO) {
		this.perishableVO = perishableVO;
	}

	public void setQuestion_mode(String question_mode) {
		this.question_mode = question_mode;
	}

	public void setQuizList(ArrayList<QuizPagesVO> quizList) {
		this.quizList = quizList;
	}

	/**
	 * Stores the reference without copying, so later changes to the passed item are seen through
	 * getQuizVO.
	 */
	public void setQuizVO(DataVO oQuizVO) {
		this.oQuizVO = oQuizVO;
	}

	public void setQuiz_mode(String quiz_mode) {
		this.quiz_mode = quiz_mode;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * Writes the capitalised field Recommendable, which the parameter name does not shadow.
	 */
	public void setRecommendable(boolean recommendable) {
		Recommendable = recommendable;
	}

	public void setRecommendedBYList(
			ArrayList<RecommendedByVO> recommendedBYList) {
		this.recommendedBYList = recommendedBYList;
	}

	public void setSharable(String sharable) {
		this.sharable = sharable;
	}

	public void setSlideWatchedTime(long slideWatchedTime) {
		this.slideWatchedTime = slideWatchedTime;
	}

	public void setSlidesSeen(String slidesSeen) {
		this.slidesSeen = slidesSeen;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextSubtype(String text_subtype) {
		this.text_subtype = text_subtype;
	}

	public void setText_from(String text_from) {
		this.text_from = text_from;
	}

	public void setText_source(String text_source) {
		this.text_source = text_source;
	}

	public void setThankYouContentVo(ThankYouContentVO thankYouContentVo) {
		this.thankYouContentVo = thankYouContentVo;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimeAgo(String timeAgo) {
		this.timeAgo = timeAgo;
	}

	public void setTimeStampInMillSec(long timeStampInMillSec) {
		this.timeStampInMillSec = timeStampInMillSec;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotal_result_count(String total_result_count) {
		this.total_result_count = total_result_count;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpNextCid(String upNextCid) {
		this.upNextCid = upNextCid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPlusCount(String userPlusCount) {
		this.userPlusCount = userPlusCount;
	}

	public void setUserProfileUrl(String userProfileUrl) {
		this.userProfileUrl = userProfileUrl;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public void setViews(long views) {
		this.views = views;
	}

	public void set_slideList(ArrayList<SlidesVO> _slideList) {
		this._slideList = _slideList;
	}

	/**
	 * Declared after the accessors that use them. Their initializers still run in textual order
	 * before the constructor body, so slidesSeen and upNextCid start empty, slideWatchedTime
	 * starts at 0, and both flags start false.
	 */
	private long slideWatchedTime = 0;
	private String slidesSeen = "";
	private boolean is_direct_link = false;
	private boolean can_email = false;
	private String upNextCid = "";

	/**
	 * Returns the same fixed text for every instance, so logging or string-joining a DataVO shows
	 * none of its fields, and each call first writes a log entry through Utils.logMessage.
	 */
	@Override
	public String toString() {
		Utils.logMessage("d","SAM TAYLOR","TO STRING CALLED");
		return "SAM TAYLOR";
	}
}
