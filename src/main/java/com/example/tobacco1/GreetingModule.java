/*
 * Binds IGreetingService to HelloWordService, so Guice supplies that class wherever the interface
 * is injected.
 */
package com.example.tobacco1;

import com.example.tobacco1.service.HelloWordService;
import com.example.tobacco1.service.IGreetingService;
import com.google.inject.AbstractModule;

public class GreetingModule extends AbstractModule {
  @Override protected void configure() {
    bind(IGreetingService.class).to(HelloWordService.class);   
  }
}
