/*
 * Stand-in for the item of the app's praise overlay (part of its modified NiftyNotification copy),
 * under the obfuscated names it calls: where the overlay sits, its size and its label g.
 */
package miroro.a.a.a.a;

public class c_2 {
	public String g;
	int x;
	int y;
	int width;
	int height;

	public void a(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void b(int width) {
		this.width = width;
	}

	public void a(int height) {
		this.height = height;
	}
}
