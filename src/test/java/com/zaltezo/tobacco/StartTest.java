package com.zaltezo.tobacco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.example.tobacco1.activity.LoginActivity;
import com.example.tobacco1.activity.WelcomeActivity;
import com.example.tobacco1.service.HelloWordService;
import com.example.tobacco1.service.IGreetingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** 广告替身回答没有广告，欢迎页转到登录页 */
	@Test
	public void welcomeEndsInLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestSupport.waitFor(welcome::isFinishing);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("com.unicom.service.BootReceiver", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	/** 注入器按GreetingModule给出HelloWordService */
	@Test
	public void injectorGivesHelloWordService() {
		IGreetingService service = RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication())
				.getInstance(IGreetingService.class);
		assertTrue(service instanceof HelloWordService);
	}
}
