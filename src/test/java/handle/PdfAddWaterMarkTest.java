/*
 * Exercises PdfAddWaterMark end to end. Each test builds small iText PDFs in a JUnit temporary
 * folder, runs the tool's main method, its help in a child JVM, or its static helpers, then reads
 * every output page back as text. makeInputs runs before each test, so every test starts from a
 * fresh three-page input, a two-page advert file and an output path that does not yet exist.
 * Assertions compare extracted text by substring, so mark position and layout are never checked.
 */
package handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfAddWaterMarkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String in;
	private String ad;
	private String out;

	@Before
	public void makeInputs() throws Exception {
		in = pdf("in.pdf", "body one", "body two", "body three");
		ad = pdf("ad.pdf", "advert page", "advert second");
		out = new File(folder.getRoot(), "out.pdf").getPath();
	}

	/**
	 * Calling newPage before each paragraph gives each string its own page, so three strings yield
	 * a three-page file.
	 */
	private String pdf(String name, String... pages) throws Exception {
		File file = new File(folder.getRoot(), name);
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		for (String page : pages) {
			document.newPage();
			document.add(new Paragraph(page));
		}
		document.close();
		return file.getPath();
	}

	/**
	 * PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive and
	 * list index equals page number minus one.
	 */
	private static List<String> pages(String file) throws Exception {
		PdfReader reader = new PdfReader(file);
		List<String> texts = new ArrayList<>();
		for (int i = 1; i <= reader.getNumberOfPages(); i++)
			texts.add(PdfTextExtractor.getTextFromPage(reader, i));
		reader.close();
		return texts;
	}

	/**
	 * Fails on the first page missing any part, and the failure message shows that page's text.
	 */
	private static void assertEveryPage(List<String> texts, String... parts) {
		for (String text : texts)
			for (String part : parts)
				assertTrue(text + " lacks " + part, text.contains(part));
	}

	/**
	 * The first argument is the number of pages expected before the body. For example, first = 1
	 * requires size 4, with "body one" at index 1 and "body three" at index 3. The middle body
	 * page is not inspected.
	 */
	private static void assertBodyFrom(List<String> texts, int first) {
		assertEquals(first + 3, texts.size());
		assertTrue(texts.get(first).contains("body one"));
		assertTrue(texts.get(first + 2).contains("body three"));
	}

	@Test
	public void watermarkOptionMarksEveryPage() throws Exception {
		PdfAddWaterMark.main(new String[] {"-i", in, "-o", out, "-w", "DRAFT"});
		List<String> texts = pages(out);
		assertBodyFrom(texts, 0);
		assertEveryPage(texts, "DRAFT");
	}

	@Test
	public void footOptionWritesEachLineOnEveryPage() throws Exception {
		PdfAddWaterMark.main(new String[] {"-i", in, "-o", out, "-f", "line 1\nline 2"});
		List<String> texts = pages(out);
		assertBodyFrom(texts, 0);
		assertEveryPage(texts, "line 1", "line 2");
	}

	@Test
	public void stampOptionPutsFirstAdPageInFront() throws Exception {
		PdfAddWaterMark.main(new String[] {"-i", in, "-o", out, "-s", ad});
		List<String> texts = pages(out);
		// Only the first advert page should be added, so the file stays at four pages with the
		// body shifted by one.
		assertTrue(texts.get(0).contains("advert page"));
		assertBodyFrom(texts, 1);
	}

	@Test
	public void allOptionsTogetherLeaveNoTemporaryFiles() throws Exception {
		PdfAddWaterMark.main(new String[] {"-i", in, "-o", out, "-w", "DRAFT", "-f", "line 1\nline 2", "-s", ad});
		List<String> texts = pages(out);
		assertTrue(texts.get(0).contains("advert page"));
		// The front advert page must not carry the watermark.
		assertFalse(texts.get(0).contains("DRAFT"));
		assertBodyFrom(texts, 1);
		// subList(1, 4) covers indexes 1 to 3, the three body pages, which must carry all three
		// marks.
		assertEveryPage(texts.subList(1, 4), "DRAFT", "line 1", "line 2");
		// No file named as the output plus ".wm" or ".ad" may remain after the run.
		assertFalse(new File(out + ".wm").exists());
		assertFalse(new File(out + ".ad").exists());
	}

	@Test
	public void withoutAnyMarkOptionPrintsMessageAndWritesNothing() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Standard output is captured as UTF-8 so the non-ASCII message compares exactly. The
		// finally block restores the console even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			PdfAddWaterMark.main(new String[] {"-i", in, "-o", out});
		} finally {
			System.setOut(console);
		}
		assertEquals("水印、脚注和广告至少应设置一项", printed.toString("UTF-8").trim());
		// Besides printing the message, the run must not create the output file.
		assertFalse(new File(out).exists());
	}

	@Test
	public void helpListsOptionsAndExitsZero() throws Exception {
		// Help runs in a separate JVM on the same class path, so its exit status can be asserted
		// without affecting the test JVM.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "handle.PdfAddWaterMark", "-h")
				.redirectErrorStream(true).start();
		String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// readAllBytes blocks until the child closes its output, and waitFor then yields the exit
		// code, which must be 0.
		assertEquals(0, process.waitFor());
		assertTrue(printed, printed.contains("--watermark"));
	}

	@Test
	public void waterMarkAndFootMarkCallsMarkEveryPage() throws Exception {
		PdfAddWaterMark.waterMark(in, out, "DRAFT");
		List<String> texts = pages(out);
		assertBodyFrom(texts, 0);
		assertEveryPage(texts, "DRAFT");
		// footMark reads the untouched input rather than the watermarked file, so this check is
		// independent of the first call.
		PdfAddWaterMark.footMark(in, out, "line 1\nline 2");
		texts = pages(out);
		assertBodyFrom(texts, 0);
		assertEveryPage(texts, "line 1", "line 2");
	}

	@Test
	public void inertADAddsAdvertPageInFront() throws Exception {
		PdfAddWaterMark.inertAD(in, out, "BUY NOW");
		List<String> texts = pages(out);
		// Trimming strips whitespace added by extraction, so the front page must hold exactly this
		// text.
		assertEquals("BUY NOW", texts.get(0).trim());
		assertBodyFrom(texts, 1);
	}

	@Test
	public void mergePutsFirstPageOfOneBeforeAllOfTheOther() throws Exception {
		// The advert file comes first and the body second; the body's three pages must follow the
		// advert's first page.
		PdfAddWaterMark.merge(ad, in, out);
		List<String> texts = pages(out);
		assertTrue(texts.get(0).contains("advert page"));
		assertBodyFrom(texts, 1);
	}
}
