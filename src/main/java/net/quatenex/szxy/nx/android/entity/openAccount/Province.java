/*
 * A serializable province with an id, a name and a list of City objects, the top of a province,
 * city and county tree. The city list is kept and returned by reference, not copied.
 */
package net.quatenex.szxy.nx.android.entity.openAccount;

import java.io.Serializable;
import java.util.List;

/**
 * A province region with its cities.
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<City> cityList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}
}
