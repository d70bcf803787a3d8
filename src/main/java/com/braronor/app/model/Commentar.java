/*
 * Minimal response where data is a plain string rather than a nested object.
 */
package com.braronor.app.model;

/**
 * 评论
 * 
 */
public class Commentar {
	public String msg;
	public String status;
	public String data;
}
