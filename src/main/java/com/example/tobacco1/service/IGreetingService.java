/*
 * Declares a single test method returning a string, implemented by HelloWordService.
 */
package com.example.tobacco1.service;

public interface IGreetingService {
	public String test();
}
