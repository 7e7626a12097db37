/*
 * One person row held in public fields; DBManager.query returns rows of this type.
 */
package com.zaltezo.db;

/**
 * person表的一条记录
 */
public class Person {
	public int _id;
	public String name;
	public int age;
	public String info;
}
