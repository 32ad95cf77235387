/*
 * Carries three alarm-related switches as integers behind getters and setters: geofence exit push,
 * rearview mirror recording and video upload.
 */
package com.fennovel.app.entitys;

/**
 * 报警设置
 */
public class AlarmSettingStatusEntity {

	/** 区域越出警报推送 */
	private int geozoneAlarm;
	/** 后视镜硬盘录像 */
	private int rearviewMirrorAlarm;
	/** 上传视频 */
	private int uploadVideo;

	public int getUploadVideo() {
		return uploadVideo;
	}

	public void setUploadVideo(int uploadVideo) {
		this.uploadVideo = uploadVideo;
	}

	public int getRearviewMirrorAlarm() {
		return rearviewMirrorAlarm;
	}

	public void setRearviewMirrorAlarm(int rearviewMirrorAlarm) {
		this.rearviewMirrorAlarm = rearviewMirrorAlarm;
	}

	public int getGeozoneAlarm() {
		return geozoneAlarm;
	}

	public void setGeozoneAlarm(int geozoneAlarm) {
		this.geozoneAlarm = geozoneAlarm;
	}
	
	
}
