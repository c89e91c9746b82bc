/*
 * Pairs an IndoorOutdoor node with one LeeftijdsCategorie, so the same category under the indoor
 * and outdoor nodes forms two distinct values. Equality compares the node by its name and the
 * category by its own equals; hashCode adds the two matching hashes.
 */
package com.dordezo.clubassistent.model;

import java.io.Serializable;

public class LeeftijdsCategorieType 
implements Serializable {

	private static final long serialVersionUID = -4011929666781756506L;
	
	private IndoorOutdoor type;
	private LeeftijdsCategorie leeftijdsCategorie;
	
	public LeeftijdsCategorieType(final IndoorOutdoor type, final LeeftijdsCategorie leeftijdsCategorie) {
		this.type = type;
		this.leeftijdsCategorie = leeftijdsCategorie;
	}
	
	public IndoorOutdoor getType() {
		return type;
	}
	
	public void setType(IndoorOutdoor type) {
		this.type = type;
	}

	public LeeftijdsCategorie getLeeftijdsCategorie() {
		return leeftijdsCategorie;
	}

	public void setLeeftijdsCategorie(LeeftijdsCategorie leeftijdsCategorie) {
		this.leeftijdsCategorie = leeftijdsCategorie;
	}
	
	@Override
	public boolean equals(Object o)
	{ 
		if(o != null && o instanceof LeeftijdsCategorieType) {
			LeeftijdsCategorieType l = (LeeftijdsCategorieType)o;
			// Both objects need a non-null type, a non-null type name and a non-null category, or
			// this line throws.
			return getType().getName().equals(l.getType().getName()) && getLeeftijdsCategorie().equals(l.getLeeftijdsCategorie()); 
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int hash = getLeeftijdsCategorie().hashCode();
		// Built from the category hash and the node's name hash, the same parts equals compares,
		// so equal pairs hash alike.
		return hash + getType().getName().hashCode();
	}

}
