/*
 * Constants only: a fixed base endpoint string plus int command codes, with no methods.
 */
package com.braronor.app.net;

/*
 * 根据前端移动端所需提交的数据而定？
 */

public class URLProtocol {
	public static final String ROOT = "http://10.0.2.2:9000/LeisureLifeServer_sample/dealcmd"; 

	/**
	 * Codes 0 to 4 are single commands; from 101 upward each hundred block pairs a list code
	 * ending in 01 with a detail code ending in 02, for example CMD_CONCERT 201 and
	 * CMD_CONCERT_DETAIL 202.
	 */
	public static final int CMD_LOGIN = 0; 
	public static final int CMD_REGISTER = 1;// 注册URL
	public static final int CMD_GET_REC = 2;
	public static final int CMD_SEND_REC = 3;
	public static final int CMD_GET_IMAGE = 4;

	public static final int CMD_MOVIE = 101; // 获取电影URL
	public static final int CMD_MOVIEDETAIL = 102;

	public static final int CMD_CONCERT = 201;
	public static final int CMD_CONCERT_DETAIL = 202;

	public static final int CMD_DELICACIES = 301;
	public static final int CMD_DELICACIES_DETAIL = 302;

	public static final int CMD_DISPLAY = 401;
	public static final int CMD_DISPLAY_DETAIL = 402;

	public static final int CMD_MUSIC = 501;
	public static final int CMD_MUSIC_DETAIL = 502;

	public static final int CMD_PEKINGOPERA = 601;
	public static final int CMD_PEKINGOPERA_DETAIL = 602;

	public static final int CMD_PLAY = 701;
	public static final int CMD_PLAY_DETAIL = 702;

	/**
	 * The 801 and 802 pair follows the same pattern; a new pair would take the next free hundred
	 * block to keep codes unique.
	 */
	public static final int CMD_MOVIE_WILL = 801;
	public static final int CMD_MOVIE_WILL_DETAIL = 802;

}
