package in.renrotia.renroTiaLite;

/**
 * A tree node's payload. Id may carry a suffix after '_'.
 */
public class Item {
	public String Id;
	public String Name;
	public Integer Photo;
	private Integer Age;
	public static boolean demoMode;
	public static int startId;

	// In demo mode the argument is taken as the name and the id is generated
	public Item(String id) {
		if (demoMode) {
			this.Id = Integer.toString(Item.startId++);
			this.Name = id;
		} else {
			this.Id = id;
		}
	}

	/**
	 * Leaves Id null, so GetId would throw on this item.
	 */
	public Item(Integer photo) {
		this.Photo = photo;
	}

	public Integer getPhoto() {
		return Photo;
	}

	public void setPhoto(int photo) {
		this.Photo = photo;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public void setId(String str) {
		Id = str;
	}

	public String GetId_Actual() {
		return Id;
	}

	/**
	 * Drops everything from the first '_'. For example, "12_3" becomes "12". GetId_Actual keeps
	 * the full value.
	 */
	public String GetId() {
		// Strip off the suffix starting at '_'
		int i = this.Id.indexOf('_');
		if (i != -1) {
			return this.Id.substring(0, i);
		} else {
			return Id;
		}
	}

	public Integer getAge() {
		return Age;
	}

	public void setAge(Integer age) {
		this.Age = age;
	}
}
