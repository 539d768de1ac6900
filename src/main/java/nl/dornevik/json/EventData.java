/*
 * Plain holder for one event: its name, track, track length and organization as strings, plus an
 * array of GroupList groups whose runs can be listed by group. Each field has a matching getter
 * and setter.
 */
package nl.dornevik.json;

public class EventData {

	private String name;
	private String track;
	private String tracklength;
	private String organization;
	private GroupList[] groups;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTrack() {
		return track;
	}
	public void setTrack(String track) {
		this.track = track;
	}
	public String getTracklength() {
		return tracklength;
	}
	public void setTracklength(String tracklength) {
		this.tracklength = tracklength;
	}
	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	public GroupList[] getGroups() {
		return groups;
	}
	public void setGroups(GroupList[] groups) {
		this.groups = groups;
	}
}
