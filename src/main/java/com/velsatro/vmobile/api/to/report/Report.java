/*
 * Describes one report entry as plain fields with accessors and no logic of its own. Grupo is the
 * dot-separated path that Category.createByReports uses to place the report, and Descricao becomes
 * the label of its leaf.
 */
package com.velsatro.vmobile.api.to.report;

import com.velsatro.vmobile.api.to.To;

public class Report extends To {
	private boolean Ativo;
	/**
	 * Used as the leaf label in the category tree; leaves are never merged, so two reports with
	 * the same text and path appear as two leaves.
	 */
	private String Descricao;
	private boolean Favorito;
	/**
	 * Split on each dot, so a path such as A.B.C gives three levels of nesting above the report.
	 */
	private String Grupo;
	private int IdLayout;
	private int IdSql;
	private int IdUserPref;
	private String Mensagem;
	private boolean Native;
	private String NomeImgIcone;
	private String Tipo;
	
	public boolean isAtivo() {
		return Ativo;
	}
	public void setAtivo(boolean ativo) {
		Ativo = ativo;
	}
	public String getDescricao() {
		return Descricao;
	}
	public void setDescricao(String descricao) {
		Descricao = descricao;
	}
	public String getGrupo() {
		return Grupo;
	}
	public void setGrupo(String grupo) {
		Grupo = grupo;
	}
	public int getIdLayout() {
		return IdLayout;
	}
	public void setIdLayout(int idLayout) {
		IdLayout = idLayout;
	}
	public int getIdSql() {
		return IdSql;
	}
	public void setIdSql(int idSql) {
		IdSql = idSql;
	}
	public String getMensagem() {
		return Mensagem;
	}
	public void setMensagem(String mensagem) {
		Mensagem = mensagem;
	}
	public String getNomeImgIcone() {
		return NomeImgIcone;
	}
	public void setNomeImgIcone(String nomeImgIcone) {
		NomeImgIcone = nomeImgIcone;
	}
	public boolean isFavorito() {
		return Favorito;
	}
	public void setFavorito(boolean favorito) {
		Favorito = favorito;
	}
	public boolean isNative() {
		return Native;
	}
	/**
	 * The parameter takes a leading underscore because native is a reserved word in Java.
	 */
	public void setNative(boolean _native) {
		Native = _native;
	}
	public String getTipo() {
		return Tipo;
	}
	public void setTipo(String tipo) {
		Tipo = tipo;
	}
	public int getIdUserPref() {
		return IdUserPref;
	}
	public void setIdUserPref(int idUserPref) {
		IdUserPref = idUserPref;
	}
}
