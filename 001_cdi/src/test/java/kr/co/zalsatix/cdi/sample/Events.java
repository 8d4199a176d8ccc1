package kr.co.zalsatix.cdi.sample;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the sample components did, in order.
 */
public class Events {
	public static final List<String> LOG = new CopyOnWriteArrayList<String>();
}
