/*
 * Turns a flat list of reports into a tree that groups them by their dot-separated group path.
 * createByReports makes a root with no description or report, places the first segment of each
 * path under it, and childCategory walks the remaining segments, reusing or creating one node per
 * segment, before hanging the report below as a leaf. Group nodes always carry a list and leaves
 * carry null, which is how findCategory tells them apart.
 */
package com.velsatro.vmobile.api.to.report;

import java.util.ArrayList;
import java.util.List;

public class Category {
	private Report report;
	private String description;
	private List<Category> subCategory;
	private String parentDescription;
	
	public Category(String parentDescription, String description, Report report, List<Category> subCategory) {
		this.report = report;
		this.description = description;
		this.subCategory = subCategory;
		this.parentDescription = parentDescription;
	}
	
	// Builds a category tree from the dot-separated group path of each report
	public static Category createByReports(ReportResponse reports) {
		List<Category> subCategories = new ArrayList<Category>();
		Category root = new Category(null, null, null, subCategories);
		
		for (Report report : reports.getReports()) {
			String[] split = report.getGrupo().split("\\."); 
			
			// Only nodes whose segment text matches exactly are shared; for example paths A.B and
			// A.C both land under one A node, which then holds B and C.
			Category cat = findCategory(split[0], subCategories);
			
			if (cat == null) {
				cat = new Category(null, split[0], null, new ArrayList<Category>());
				subCategories.add(cat);
			}
			
			// Starts at index 1 because segment 0 was handled here; a one-segment path puts the
			// report straight under the top-level node.
			childCategory(cat, report, 1, split.length);
		}
		
		return root;
	}

	// Descends one path segment per call; the report itself becomes a leaf at the end of its path
	private static void childCategory(Category parent, Report report, int idx, int length) {
		if (idx < length) {
			
			String description = report.getGrupo().split("\\.")[idx];
			
			List<Category> subCategories = parent.getSubCategory();
			Category cat = findCategory(description, subCategories);
			
			if (cat == null) {
				// Top-level nodes keep a null parent description, while deeper nodes copy the
				// segment of their parent.
				cat = new Category(parent.getDescription(), description, null, new ArrayList<Category>());
				subCategories.add(cat);
			}
			
			childCategory(cat, report, idx + 1, length);
			
		} else {
			parent.getSubCategory().add(new Category(parent.getDescription(), report.getDescricao(), report, null));
		}
	}

	private static Category findCategory(String description, List<Category> subCategories) {
		for (Category cat : subCategories) {
			// Matching is exact and case-sensitive; report leaves are skipped.
			if (cat.getSubCategory() != null && cat.getDescription().compareTo(description) == 0) {
				return cat;
			}
		}
		return null;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public List<Category> getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(List<Category> subCategory) {
		this.subCategory = subCategory;
	}

	public String getParentDescription() {
		return parentDescription;
	}

	public void setParentDescription(String parentDescription) {
		this.parentDescription = parentDescription;
	}
	
	
	
}
