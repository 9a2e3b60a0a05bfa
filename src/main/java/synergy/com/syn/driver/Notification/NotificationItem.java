/*
 * Holds one notification's title, message and date as strings fixed at construction; the date is
 * kept as text and not parsed.
 */
package synergy.com.syn.driver.Notification;

public class NotificationItem {
	private String title;
	private String message;
	private String date;

	public NotificationItem(String title, String message, String date) {
		this.title = title;
		this.message = message;
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getDate() {
		return date;
	}
}
