/*
 * Implements IGreetingService with a test method returning a fixed string.
 */
package com.example.tobacco1.service;

public class HelloWordService implements IGreetingService {
	@Override
	public String test() {
		return "in test method";
	}
}
