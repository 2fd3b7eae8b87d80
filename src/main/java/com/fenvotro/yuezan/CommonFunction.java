/*
 * Static helpers that share no state apart from one radius constant. They cover text measuring and
 * unescaping, phone-number and key checks, bitmap downsampling, JPEG compression, a WebView login
 * cookie, distance and time formatting, hashtag splitting, and age from a birthday. The three
 * bitmap helpers each read only the image bounds first, pick an integer sample size with
 * calculateSampleSize, then decode. calculateDistance returns meters with fractions, while
 * formatDistance takes whole meters.
 */
package com.fenvotro.yuezan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class CommonFunction {

	// Counts CJK characters as two, everything else as one
	public static int getByteLength(String s) {
        int l = 0;
        // A null string gives 0.
        if(s!=null) {
        	int n = 0;
            while (n < s.length()) {
            	// Each UTF-16 unit is tested alone against the CJK unified ideograph range U+4E00
            	// to U+9FA5; e.g. "ab中" gives 1 + 1 + 2 = 4.
            	if(s.substring(n, n + 1).matches("[\u4e00-\u9fa5]")) {
            		l+=2;
            	} else {
            		l++;
            	}
            	n++;
            }
        }
        return l;
    }
	
	public static boolean isPhoneNumber(String phone) {
        if(phone == null) {
            return false;
        }

        // Matches exactly eleven ASCII digits with no sign, space or prefix; the three-digit group
        // adds no extra limit, so any eleven digits pass and a ten-digit string fails.
        String regex = "^(([0-9][0-9][0-9]))\\d{8}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);

        if(!matcher.matches()) {
            return false;
        }

        return true;
    }
	
	/**
	 * Returns its argument unchanged, the same reference.
	 */
	public static String identity(String str) {
        return str;
    }

    public static String unescapeUnicode(String unescapedStr){
        int length = unescapedStr.length();
        StringBuffer buffer = new StringBuffer(length);
        for (int i = 0; i < length;){
            int testOne = i + 1;
            char original = unescapedStr.charAt(i);
            if (original == '\\'){
                int testTwo = testOne + 1;
                char optioned = unescapedStr.charAt(testOne);

                if (optioned == 'u'){
                    int codePoint = 0;
                    i = testTwo;

                    // Exactly four hex digits are consumed, each shifting the value left by four
                    // bits; e.g. "4e2d" builds 0x4, 0x4e, 0x4e2, then 0x4e2d. Any other character
                    // throws IllegalArgumentException.
                    for (int j = 0; j < 4; j++){
                        char c = unescapedStr.charAt(i);
                        switch(c) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                codePoint = (codePoint<<4) + c-'0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                codePoint = (codePoint<<4) + 10 + c-'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                codePoint = (codePoint<<4) + 10 + c-'A';
                                break;
                            default:
                                throw new IllegalArgumentException( "Malformed   \\uxxxx   encoding."   );
                        }
                        i++;
                    }
                    buffer.append((char)codePoint);
                    // continue skips the shared append at the end of the loop, because i already
                    // points past the four digits.
                    continue;
                }

                original = optioned;
                if (original == 't'){
                    original = '\t';
                }else if (original == 'r'){
                    original = '\r';
                }else if (original == 'n'){
                    original = '\n';
                }else if (original == 'f'){
                    original = 0x000C;
                }else if (original == '\"'){
                    // Unlike the other escapes, the backslash before a quote is kept in the
                    // output.
                    buffer.append('\\');
                    buffer.append(original);
                    i = testTwo;
                    continue;
                }
                // For the single-letter escapes, i skips both the backslash and the letter before
                // the mapped char is appended.
                i = testTwo;
            }else {
                i = testOne;
            }
            buffer.append(original);
        }
        return buffer.toString();
    }
    
    public static int calculateSampleSize(BitmapFactory.Options opts, int targetWidth, int targetHeight) {
        final int height = opts.outHeight;
        final int width = opts.outWidth;
        int inSampleSize = 1;

        if (height > targetHeight || width > targetWidth) {
            // The smaller rounded ratio is used, so the result follows the side that needs less
            // shrinking; 2160x2880 against 540x720 gives ratios 4 and 4, hence 4. A side under
            // half its target rounds to 0, so the result can be 0 when only the other side exceeds
            // its limit. Images within both limits keep 1.
            final int heightRatio = Math.round((float) height/ (float) targetHeight);
            final int widthRatio = Math.round((float) width/ (float) targetWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
    
    /**
     * Makes two decode passes with the same options. The first, with inJustDecodeBounds set, fills
     * outWidth and outHeight without allocating pixels. The sample size is then chosen for a
     * 540x720 target, and the second pass returns the sampled bitmap.
     */
    public static Bitmap decodeSmallBitmap(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateSampleSize(options, 540, 720);

        Log.i("getSmallBitmap", "old:" + options.outWidth + "*" + options.outHeight + 
        		" ->" + options.inSampleSize);
        
        // n and the width next to it only feed the log line with the expected decoded size; e.g.
        // 2160x2880 at sample 4 logs 540*720.
        int n = Math.round((float) options.outHeight/ options.inSampleSize);
        Log.i("getSmallBitmap", "n:" + Math.round((float) options.outWidth/ options.inSampleSize) + 
        		"*" + n + 
        		" ->" + options.inSampleSize);
        // Must be cleared before the second decode, or that pass would again read only bounds and
        // return no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }
    
    /**
     * Runs the same bounds pass and sample choice as decodeSampledBitmap, but returns the prepared
     * options with inJustDecodeBounds cleared, so the caller runs the final decode itself.
     */
    public static BitmapFactory.Options getSampledOptions(String path, int reqWidth, int reqHeight) {
    	final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        Log.i("getSmallBitmap", "old:" + options.outWidth + "*" + options.outHeight + 
        		" ->" + options.inSampleSize);
        
        int n = Math.round((float) options.outHeight/ options.inSampleSize);
        Log.i("getSmallBitmap", "n:" + Math.round((float) options.outWidth/ options.inSampleSize) + 
        		"*" + n + 
        		" ->" + options.inSampleSize);
        options.inJustDecodeBounds = false;
        return options;
    }
    
    /**
     * Caller-sized form of decodeSmallBitmap: a bounds pass, a sample size for reqWidth x
     * reqHeight, then the real decode.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
    	final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        Log.i("getSmallBitmap", "old:" + options.outWidth + "*" + options.outHeight + 
        		" ->" + options.inSampleSize);
        
        int n = Math.round((float) options.outHeight/ options.inSampleSize);
        Log.i("getSmallBitmap", "n:" + Math.round((float) options.outWidth/ options.inSampleSize) + 
        		"*" + n + 
        		" ->" + options.inSampleSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
    
    /**
     * Loads the file synchronously through the ImageLoader singleton and returns null when that
     * yields no bitmap. maxsize is passed to Bitmap.compress as the JPEG quality, on a 0 to 100
     * scale.
     */
    public static byte[] compressImageToJpeg(String path, int maxsize) {
    	Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + path);
    	if (bitmap == null) {
    		return null;
    	}
    	ByteArrayOutputStream compressedImage = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, maxsize, compressedImage);
        // The bitmap is recycled once compressed, since only the byte array leaves this method.
        bitmap.recycle();
        return compressedImage.toByteArray();
    }
    
    /**
     * createInstance must run before CookieSyncManager.getInstance, which throws otherwise. The
     * token is stored for url as the cookie loldk_app_token, and sync pushes the cookie store to
     * persistent storage.
     */
    public static void setLoginCookie(Context context, String url, String token) {
    	CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, "loldk_app_token="+token);
        CookieSyncManager.getInstance().sync();
    }
    
    /**
     * Earth's equatorial radius in meters, used as the radius of a sphere in calculateDistance.
     */
    private static final double earthRadius = 6378137;
    
    // Great-circle distance in meters (haversine formula)
    public static double calculateDistance(double longitude1, double latitude1, 
			double longitude2, double latitude2) {
		// Longitude comes before latitude in each coordinate pair of the parameters.
		double lat1 = toRadians(latitude1);
		double lat2 = toRadians(latitude2);
		double vdLongitude = toRadians(longitude1) - toRadians(longitude2);
		double vdLatitude = lat1 - lat2;

		// Haversine term a = sin²(Δlat/2) + cos lat1 · cos lat2 · sin²(Δlon/2); the next line
		// turns it into the distance 2R·asin(√a).
		double s = Math.pow(Math.sin(vdLatitude / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2)
				* Math.pow(Math.sin(vdLongitude / 2), 2);
		s = 2 * Math.asin(Math.sqrt(s)) * earthRadius;
		// Rounds to four decimal places of a meter; e.g. 1234.567891 becomes 1234.5679.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	private static double toRadians(double degree) {
		return Math.PI * degree / 180.0;
	}
	
	/**
	 * Rounds up to the next bucket: 250 gives "300米内", 999 gives "1000米内", 1500 gives "2公里内" and
	 * 25000 gives "30公里内". An exact boundary moves up a step, so 1000 gives "2公里内". From 100000
	 * on, the text is fixed.
	 */
	public static String formatDistance(int distance) {
		if(distance<1000) {
			return String.valueOf((distance/100+1)*100)+"米内";
		}
		else if(distance<10000) {
			return String.valueOf(distance/1000+1)+"公里内";
		}
		else if(distance<100000) {
			return String.valueOf((distance/10000+1)*10)+"公里内";
		}
		else {
			return "100公里以上";
		}
	}
	
	/**
	 * seconds is a Unix timestamp in seconds, compared with the current clock; e.g. 7300 seconds
	 * ago gives "2小时前" because 7300/3600 = 2. A future timestamp gives a negative difference and
	 * so the "刚刚" text. From 30 days on, the date is shown as yyyy-MM-dd in the default time zone.
	 */
	public static String formatTimeAgo(long seconds) {
		Date nowDate = new Date();
		long now = nowDate.getTime()/1000;
		long timeago = now - seconds;
		if(timeago<60) {
			return "刚刚";
		}
		else if(timeago>=60&&timeago<3600) {
			return String.valueOf(timeago/60)+"分钟前";
		}
		else if(timeago>=3600&&timeago<24*3600) {
			return String.valueOf(timeago/3600)+"小时前";
		}
		else if(timeago>=24*3600&&timeago<30*24*3600) {
			return String.valueOf(timeago/(24*3600))+"天前";
		}
		else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(new Date(seconds * 1000));
		}
	}
	
	// Extracts the first "#tag#" from source; appends "#tag#" to hashtag and the text after it to rest
	public static String splitHashtag(String source, StringBuffer hashtag, StringBuffer rest) {
		// Text before the first '#' is dropped from rest, and the buffers are only appended to,
		// never cleared; e.g. "hi #fun# go" returns "fun" and appends "#fun#" to hashtag and " go"
		// to rest.
		String result = null;
		int n1 = source.indexOf("#");
		if(n1!=-1) {
			String tmp = source.substring(n1+1);
			int n2 = tmp.indexOf("#");
			// n2 == 0 means "##" with nothing between. Like a missing closing '#', it returns null
			// and leaves both buffers untouched.
			if(n2!=-1&&n2!=0) {
				String dest = tmp.substring(n2+1);
				result = tmp.substring(0, n2);
				hashtag.append("#"+result+"#");
				rest.append(dest);
			}
		}
		return result;
	}
	
	public static String toXddKey(String id) {
		// The prefix is four characters long, matching the fixed cut in removeKeyPrefix.
		return "xdd_"+id;
	}
	
	public static String removeKeyPrefix(String originKey) {
		// Drops the first four characters, undoing toXddKey; strings shorter than four throw
		// StringIndexOutOfBoundsException.
		return originKey.substring(4);
	}
	
	/**
	 * Recomputes the MD5 of "XDD_HELLO_<usrid>_<userid>" as lowercase hex and compares it with key
	 * ignoring case, so swapping the two ids gives a different expected key.
	 */
	public static boolean checkHelloKey(String usrid, String userid, String key) {
		String old = "XDD_HELLO_"+usrid+"_"+userid;
		String crypted = new String(Hex.encodeHex(DigestUtils.md5(old)));
		if(crypted.equalsIgnoreCase(key)) {
			Log.i("LoldkCommonFunction", "hello check success,id1:"+usrid+" id2:"+userid);
			return true;
		}
		else {
			Log.i("LoldkCommonFunction", "hello check failed,id1:"+usrid+" id2:"+userid);
			return false;
		}
	}
	
	/**
	 * Same check as checkHelloKey with the "XDD_MSG_" prefix, so hello and message keys for the
	 * same ids are hashed from different inputs.
	 */
	public static boolean checkMsgKey(String usrid, String userid, String key) {
		String old = "XDD_MSG_"+usrid+"_"+userid;
		String crypted = new String(Hex.encodeHex(DigestUtils.md5(old)));
		if(crypted.equalsIgnoreCase(key)) {
			Log.i("LoldkCommonFunction", "msg check success,id1:"+usrid+" id2:"+userid);
			return true;
		}
		else {
			Log.i("LoldkCommonFunction", "msg check failed,id1:"+usrid+" id2:"+userid);
			return false;
		}
	}
	
	// Returns 20 when the birthday cannot be parsed or lies in the future
	public static int calculateAge(String birthday) {
		int age = 20;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		try {
			// The birthday must match yyyy-MM-dd; a ParseException leaves age at its default.
			Date birthDate = df.parse(birthday);
			Calendar cal = Calendar.getInstance();

			if (cal.getTime().before(birthDate)) {
				return age;
			}
			else {
				int yearNow = cal.get(Calendar.YEAR);
				int monthNow = cal.get(Calendar.MONTH) + 1;
				int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

				// cal is reused for the birth date only after the current year, month and day have
				// been read, so this order matters.
				cal.setTime(birthDate);
				int yearBirth = cal.get(Calendar.YEAR);
				int monthBirth = cal.get(Calendar.MONTH) + 1;
				int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

				age = yearNow - yearBirth;

				// One year is taken off while this year's birthday is still ahead; e.g. current
				// month 3 and birth month 5 give yearNow - yearBirth - 1, and in the same month
				// the year comes off only if today's day is earlier.
				if (monthNow <= monthBirth) {
					if (monthNow == monthBirth) {
						if (dayOfMonthNow < dayOfMonthBirth)
							age--;
					} else {
						age--;
					}
				}
			}
		}
		catch(ParseException e) {
		   e.printStackTrace();
		}
		return age;
	}
}
