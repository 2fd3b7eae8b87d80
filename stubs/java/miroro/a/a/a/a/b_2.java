/*
 * Stand-in for NiftyNotification's Configuration (the app's modified copy, not served), under the
 * obfuscated names it calls: built by b_2.a_2, read by g.
 */
package miroro.a.a.a.a;

public class b_2 {
	long animDuration = 250;
	long displayDuration = 1500;
	String textColor = "#FF444444";
	String backgroundColor = "#88BDC3C7";
	String iconBackgroundColor = "#00FFFFFF";
	int side = 1;
	int width;
	int height;
	int textLines = 1;
	int textGravity;
	int x;
	int y;
	int textSize = 12;
	boolean fromRight;

	/** Builder: a(long) slide time, b(long) time shown, a/b/c(String) text, back and icon colours. */
	public static class a_2 {
		private final b_2 c = new b_2();

		public a_2 a(long ms) {
			c.animDuration = ms;
			return this;
		}

		public a_2 b(long ms) {
			c.displayDuration = ms;
			return this;
		}

		public a_2 a(String color) {
			c.textColor = color;
			return this;
		}

		public a_2 b(String color) {
			c.backgroundColor = color;
			return this;
		}

		public a_2 c(String color) {
			c.iconBackgroundColor = color;
			return this;
		}

		/** Which side of the point the notice opens to: 1 right, 2 left. */
		public a_2 a(int side) {
			c.side = side;
			return this;
		}

		public a_2 b(int width) {
			c.width = width;
			return this;
		}

		public a_2 c(int height) {
			c.height = height;
			return this;
		}

		public a_2 e(int lines) {
			c.textLines = lines;
			return this;
		}

		public a_2 d(int gravity) {
			c.textGravity = gravity;
			return this;
		}

		public a_2 a(int x, int y) {
			c.x = x;
			c.y = y;
			return this;
		}

		public a_2 f(int sp) {
			c.textSize = sp;
			return this;
		}

		public a_2 a(boolean fromRight) {
			c.fromRight = fromRight;
			return this;
		}

		public b_2 a() {
			return c;
		}
	}
}
