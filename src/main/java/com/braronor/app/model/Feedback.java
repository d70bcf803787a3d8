/*
 * Same shape as Commentar: msg, status and a string data field.
 */
package com.braronor.app.model;

/**
 * 投诉
 * 
 */
public class Feedback {
	public String msg;
	public String status;
	public String data;
}
