/*
 * States a task moves through; TaskDatabase stores each one by its enum name.
 */
package com.peldetro.client.status;

/**
 * 任务状态，任务中存储的是其名字
 * 
 */
public enum TaskStatus {
	DOWNLOADING, PAUSED, SUCCESS, INSTALLED
}
