/*
 * Part of the stand-in for the school's backend (see StubServer): writes the PDF of a built
 * report (title, header lines, the parameters it was asked with, text and tables of data) with
 * PDFBox.
 */
package stubserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** An A4 report laid out top to bottom; a new page starts when the current one is full. */
final class ReportPdf {

	private static final PDFont REGULAR = PDType1Font.HELVETICA;
	private static final PDFont BOLD = PDType1Font.HELVETICA_BOLD;
	private static final float MARGIN = 50;
	private static final float WIDTH = PDRectangle.A4.getWidth() - 2 * MARGIN;
	private static final float BOTTOM = 60;
	private static final Color HEADER_FILL = new Color(222, 230, 240);
	private static final Color RULE = new Color(150, 150, 150);

	private final PDDocument doc = new PDDocument();
	private final String title;
	private PDPageContentStream cs;
	private float y;

	ReportPdf(String title, String subtitle) throws IOException {
		this.title = title;
		PDDocumentInformation info = doc.getDocumentInformation();
		info.setTitle(title);
		info.setCreator("stubserver");
		info.setCreationDate(Calendar.getInstance());
		newPage();
		text(BOLD, 16, MARGIN, title);
		y -= 20;
		if (subtitle != null) {
			text(REGULAR, 10, MARGIN, subtitle);
			y -= 14;
		}
		rule();
		y -= 12;
	}

	/** A "label: value" line. */
	void info(String label, String value) throws IOException {
		ensure(14);
		text(BOLD, 10, MARGIN, label + ":");
		text(REGULAR, 10, MARGIN + 130, fit(REGULAR, 10, value, WIDTH - 130));
		y -= 14;
	}

	void section(String heading) throws IOException {
		ensure(34);
		y -= 8;
		text(BOLD, 12, MARGIN, heading);
		y -= 18;
	}

	/** Text wrapped to the page width. */
	void paragraph(String text) throws IOException {
		for (String line : wrap(REGULAR, 11, text, WIDTH)) {
			ensure(16);
			text(REGULAR, 11, MARGIN, line);
			y -= 16;
		}
		y -= 6;
	}

	/**
	 * A table: widths are the columns' shares of the page width; a cell too long is cut with
	 * "...". The header row is repeated on each new page.
	 */
	void table(String[] headers, float[] widths, List<String[]> rows) throws IOException {
		float total = 0;
		for (float w : widths) {
			total += w;
		}
		float[] cols = new float[widths.length];
		for (int i = 0; i < widths.length; i++) {
			cols[i] = WIDTH * widths[i] / total;
		}
		ensure(36);
		headerRow(headers, cols);
		if (rows.isEmpty()) {
			text(REGULAR, 10, MARGIN + 4, "Nenhum registro encontrado.");
			y -= 16;
			return;
		}
		for (String[] row : rows) {
			if (y - 16 < BOTTOM) {
				newPage();
				headerRow(headers, cols);
			}
			float x = MARGIN;
			for (int i = 0; i < cols.length; i++) {
				String cell = i < row.length && row[i] != null ? row[i] : "";
				text(REGULAR, 9, x + 4, fit(REGULAR, 9, cell, cols[i] - 8));
				x += cols[i];
			}
			y -= 4;
			cs.setStrokingColor(RULE);
			cs.setLineWidth(0.3f);
			cs.moveTo(MARGIN, y);
			cs.lineTo(MARGIN + WIDTH, y);
			cs.stroke();
			y -= 12;
		}
		y -= 6;
	}

	/** Closes the document and gives its bytes, each page numbered at the foot. */
	byte[] toBytes() throws IOException {
		cs.close();
		int n = doc.getNumberOfPages();
		for (int i = 0; i < n; i++) {
			PDPage page = doc.getPage(i);
			PDPageContentStream foot = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true);
			foot.beginText();
			foot.setFont(REGULAR, 8);
			foot.newLineAtOffset(MARGIN, 30);
			foot.showText(safe(REGULAR, title + " - página " + (i + 1) + " de " + n));
			foot.endText();
			foot.close();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		doc.close();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- layout

	private void headerRow(String[] headers, float[] cols) throws IOException {
		cs.setNonStrokingColor(HEADER_FILL);
		cs.addRect(MARGIN, y - 5, WIDTH, 16);
		cs.fill();
		cs.setNonStrokingColor(Color.BLACK);
		float x = MARGIN;
		for (int i = 0; i < cols.length; i++) {
			text(BOLD, 9, x + 4, fit(BOLD, 9, headers[i], cols[i] - 8));
			x += cols[i];
		}
		y -= 20;
	}

	private void ensure(float height) throws IOException {
		if (y - height < BOTTOM) {
			newPage();
		}
	}

	private void newPage() throws IOException {
		if (cs != null) {
			cs.close();
		}
		PDPage page = new PDPage(PDRectangle.A4);
		doc.addPage(page);
		cs = new PDPageContentStream(doc, page);
		y = PDRectangle.A4.getHeight() - MARGIN;
	}

	private void rule() throws IOException {
		cs.setStrokingColor(RULE);
		cs.setLineWidth(0.8f);
		cs.moveTo(MARGIN, y);
		cs.lineTo(MARGIN + WIDTH, y);
		cs.stroke();
	}

	private void text(PDFont font, float size, float x, String s) throws IOException {
		cs.beginText();
		cs.setFont(font, size);
		cs.newLineAtOffset(x, y);
		cs.showText(safe(font, s));
		cs.endText();
	}

	private static float width(PDFont font, float size, String s) throws IOException {
		return font.getStringWidth(safe(font, s)) / 1000f * size;
	}

	private static String fit(PDFont font, float size, String s, float max) throws IOException {
		if (width(font, size, s) <= max) {
			return s;
		}
		String cut = s;
		while (cut.length() > 0 && width(font, size, cut + "...") > max) {
			cut = cut.substring(0, cut.length() - 1);
		}
		return cut + "...";
	}

	private static List<String> wrap(PDFont font, float size, String text, float max) throws IOException {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split("\\s+")) {
			String candidate = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && width(font, size, candidate) > max) {
				lines.add(line.toString());
				line = new StringBuilder(word);
			} else {
				line = new StringBuilder(candidate);
			}
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}

	/** The text with every character the font cannot show (outside WinAnsi) replaced by '?'. */
	private static String safe(PDFont font, String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\n' || c == '\r' || c == '\t') {
				out.append(' ');
				continue;
			}
			try {
				font.encode(String.valueOf(c));
				out.append(c);
			} catch (IllegalArgumentException e) {
				out.append('?');
			} catch (IOException e) {
				out.append('?');
			}
		}
		return out.toString();
	}
}
