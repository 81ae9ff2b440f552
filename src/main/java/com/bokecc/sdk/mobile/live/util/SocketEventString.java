/*
 * Holds event-name strings for the live room: chat and private chat, announcements, questions and
 * answers, drawing and page changes, votes, roll calls, lotteries, stream start, end, ban and
 * unban, speaking, kick-outs, user counts, room settings and notifications. Each value is the
 * lowercase, underscore-joined form of its constant's name, and names must match exactly to be
 * recognised. Since every field is a compile-time constant, Java inlines the values into the
 * classes that use them, so changing one needs those classes rebuilt too.
 */
package com.bokecc.sdk.mobile.live.util;

/**
 * Has only static constants; the order of final and static varies between fields but means the
 * same.
 */
public class SocketEventString {
	// 自定义消息
	public final static String CUSTOM_MESSAGE = "custom_message";
	
	// 公告
	public static final String ANNOUNCEMENT = "announcement";

	// 聊天消息
	public final static String CHAT_MESSAGE = "chat_message";
	
	// 私聊
	public static final String PRIVATE_CHAT = "private_chat";
	
	// 私聊自己说的话
	public static final String PRIVATE_CHAT_SELF = "private_chat_self";

	// 发言消息
	public static final String SPEAK_MESSAGE = "speak_message";

	// 绘制
	public static final String DRAW = "draw";

	// 翻页
	public static final String PAGE_CHANGE = "page_change";

	// 回答
	public static final String ANSWER = "answer";
	
	// 私密回答
	public static final String PRIVATE_ANSWER = "private_answer";

	// 开始投票
	public final static String START_VOTE = "start_vote";

	// 回应签到
	public final static String ANSWER_ROLLCALL = "answer_rollcall";

	// 投票结果
	public final static String VOTE_RESULT = "vote_result";

	// 开始签到
	public final static String START_ROLLCALL = "start_rollcall";

	// 发言列表
	public static final String SPEAK_PEER_LIST = "speak_peer_list";

	// 禁言用户的聊天消息
	public static final String SILENCE_USER_CHAT_MESSAGE = "silence_user_chat_message";

	// 开始推流
	public static final String PUBLISH_STREAM = "publish_stream";

	// 结束推流
	public static final String END_STREAM = "end_stream";

	// 开始抽奖
	public static final String START_LOTTERY = "start_lottery";

	// 中奖用户信息
	public static final String WIN_LOTTERY = "win_lottery";

	// 抽奖结束
	public static final String STOP_LOTTERY = "stop_lottery";

	// 房间在线人数
	public static final String ROOM_USER_COUNT = "room_user_count";

	// 投票结束
	public static final String STOP_VOTE = "stop_vote";

	// 授权登录
	public static final String AUTHORIZED = "authorized";

	// 收到提问信息
	public static final String QUESTION = "question";

	// 私密提问
	public static final String PRIVATE_QUESTION = "private_question";

	// 接受连麦
	public static final String ACCEPT_SPEAK = "accept_speak";

	// 连麦断开
	public static final String SPEAK_DISCONNECT = "speak_disconnect";

	// 封禁流信息
	public static final String BAN_STREAM = "ban_stream";

	// 踢出
	public static final String KICK_OUT = "kick_out";

	// 解禁流信息
	public static final String UNBAN_STREAM = "unban_stream";

	// 投票回复
	public static final String REPLY_VOTE = "reply_vote";
	
	// 房间设置
	public static final String ROOM_SETTING = "room_setting";

	// 通知消息
	public static final String NOTIFICATION = "notification";

	// 信息
	public static final String INFORMATION = "information";

}
