/*
 * Abstract base that adds an int id, which stays 0 until a subclass sets it.
 */
package com.zaltezo.bean;

import com.example.tobacco1.entity.Base;

/**
 * 实体类的基类，带数字id
 */
@SuppressWarnings("serial")
public abstract class Entity extends Base {
	protected int id;
}
