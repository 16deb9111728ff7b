/*
 * Pairs a code with a description; toString returns only the description, so any text display of
 * the object shows that and not the code.
 */
package com.velsatro.vmobile.api.to.report;

public class LookupTable {
	private String Codigo;
	private String Descricao;
	
	public String getCodigo() {
		return Codigo;
	}
	public void setCodigo(String codigo) {
		Codigo = codigo;
	}
	public String getDescricao() {
		return Descricao;
	}
	public void setDescricao(String descricao) {
		Descricao = descricao;
	}
	
	@Override
	public String toString() {
		return this.Descricao;
	}
	
}
