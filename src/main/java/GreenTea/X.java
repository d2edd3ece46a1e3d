/*
 * Holds the current insect and game interface, both set through Refresh. The logging helpers write
 * through them and do nothing until both are set.
 */
package GreenTea;

import universum.bi.BeingInterface;

abstract class X {
	public static Locust.Info info;
	public static BeingInterface bi;
	
	public static void Out(String s) { if(bi != null && info != null) bi.log(info.getInsect(), s); }
	public static void Error(String s) {if(bi != null && info != null) bi.log(info.getInsect(), "Ошибка: "+s); }
	public static void Warning(String s) {if(bi != null && info != null) bi.log(info.getInsect(), "Предупреждение: "+s); }
	
	public static void Refresh(BeingInterface bi, Locust.Info info){
		X.bi = bi;
		X.info = info;
	}
}
