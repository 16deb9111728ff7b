/*
 * Describes one input a report asks for: its name, title, order, type code, required and password
 * flags, and an optional list of lookup choices. It also stores an untyped tag in its own field,
 * overriding the accessors declared by To.
 */
package com.velsatro.vmobile.api.to.report;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class ReportParam extends To {
	
	/**
	 * Four named int codes, 0 to 3; setTipo accepts any int, and nothing in this class checks Tipo
	 * against them.
	 */
	public static final int STRING   = 0;
	public static final int INTEGER  = 1;
	public static final int DECIMAL  = 2;
	public static final int DATE_TIME = 3;
	private boolean Lookup;
	private String Mensagem;
	private boolean MultiSelection;
	private String Nome;
	private boolean Obrigatorio;
	private int Ordem;
	private boolean Senha;
	private int Tipo;
	private String Titulo;
	/**
	 * Holds the choices for a lookup parameter; nothing here ties it to the Lookup flag, so it may
	 * be null or empty whichever way that flag is set.
	 */
	private List<LookupTable> lookupTable;
	private Object tag;

	public boolean isLookup() {
		return Lookup;
	}

	public void setLookup(boolean lookup) {
		Lookup = lookup;
	}

	public String getMensagem() {
		return Mensagem;
	}

	public void setMensagem(String mensagem) {
		Mensagem = mensagem;
	}

	public boolean isMultiSelection() {
		return MultiSelection;
	}

	public void setMultiSelection(boolean multiSelection) {
		MultiSelection = multiSelection;
	}

	public String getNome() {
		return Nome;
	}

	public void setNome(String nome) {
		Nome = nome;
	}

	public boolean isObrigatorio() {
		return Obrigatorio;
	}

	public void setObrigatorio(boolean obrigatorio) {
		Obrigatorio = obrigatorio;
	}

	public int getOrdem() {
		return Ordem;
	}

	public void setOrdem(int ordem) {
		Ordem = ordem;
	}

	public boolean isSenha() {
		return Senha;
	}

	public void setSenha(boolean senha) {
		Senha = senha;
	}

	public int getTipo() {
		return Tipo;
	}

	public void setTipo(int tipo) {
		Tipo = tipo;
	}

	public String getTitulo() {
		return Titulo;
	}

	public void setTitulo(String titulo) {
		Titulo = titulo;
	}

	public List<LookupTable> getLookupTable() {
		return lookupTable;
	}

	public void setLookupTable(List<LookupTable> lookupTable) {
		this.lookupTable = lookupTable;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}
}
