/*
 * Chat message record that also serves as its own Comparator, ordering messages by date_time from
 * earliest to latest. Any instance can be handed to a sort as the comparator; the instance's own
 * fields play no part in comparing the two arguments.
 */
package cn.briveto.fun.bean;

import java.util.Comparator;

/**
 * 聊天消息的实体类
 * 
 */
public class ChatMsgEntity implements Comparator {

	private boolean isMeorOther;
	private long date_time;
	private String from_user_uuid;
	private String message;
	private String message_uuid;
	private String to_user_uuid;
	private String target_head_img;
	private String target_nick_name;

	public boolean isMeorOther() {
		return isMeorOther;
	}

	public void setMeorOther(boolean isMeorOther) {
		this.isMeorOther = isMeorOther;
	}

	public long getDate_time() {
		return date_time;
	}

	public void setDate_time(long date_time) {
		this.date_time = date_time;
	}

	public String getFrom_user_uuid() {
		return from_user_uuid;
	}

	public void setFrom_user_uuid(String from_user_uuid) {
		this.from_user_uuid = from_user_uuid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage_uuid() {
		return message_uuid;
	}

	public void setMessage_uuid(String message_uuid) {
		this.message_uuid = message_uuid;
	}

	public String getTo_user_uuid() {
		return to_user_uuid;
	}

	public void setTo_user_uuid(String to_user_uuid) {
		this.to_user_uuid = to_user_uuid;
	}

	public String getTarget_head_img() {
		return target_head_img;
	}

	public void setTarget_head_img(String target_head_img) {
		this.target_head_img = target_head_img;
	}

	public String getTarget_nick_name() {
		return target_nick_name;
	}

	public void setTarget_nick_name(String target_nick_name) {
		this.target_nick_name = target_nick_name;
	}

	/**
	 * Takes raw Object arguments, so passing anything other than a ChatMsgEntity throws
	 * ClassCastException at the casts.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		// 需要强制类型转换
		ChatMsgEntity c1 = (ChatMsgEntity) o1;
		ChatMsgEntity c2 = (ChatMsgEntity) o2;
		// Compares explicitly instead of subtracting, so a long difference never has to be
		// narrowed to an int; times 100 and 200 give -1, 200 and 100 give 1, and equal times give
		// 0.
		if (c1.getDate_time() == c2.getDate_time()) {
			return 0;
		}
		return c1.getDate_time() > c2.getDate_time() ? 1 : -1;
	}

}
