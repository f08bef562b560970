package lv.inbox.http.client.http;

/**
 * One HTTP header. Headers with the same name and value are equal, so a set holds each once.
 */
public final class Header {
	private final String name;
	private final String value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Header)) return false;
		Header other = (Header) o;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		return 31 * result + (value != null ? value.hashCode() : 0);
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}
}
