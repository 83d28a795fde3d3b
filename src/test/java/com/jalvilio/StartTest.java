package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppHost {
	@Test
	public void opensLoginPageWithBridge() throws Exception {
		start();
		assertTrue(sent().toString(), sent().contains("file:///android_asset/page/sys/login.html?autoLogin=false"));
		assertEquals(server.webUrl(), bridge().getWebUrl());
		System.out.println(sent());
		System.out.println(call("SystemPlugin", "getSystemPalt", ""));
	}
}
