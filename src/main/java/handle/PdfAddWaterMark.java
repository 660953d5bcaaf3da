/*
 * Adds text to PDFs with iText: a large translucent rotated watermark under each page's content,
 * light gray footer lines over each page, or a new first page that carries large text; merge puts
 * page one of one PDF in front of all the pages of another. main parses command-line options and
 * repeats the watermark, footer and merge steps inline rather than calling these methods. It
 * writes the watermark and footer result to pdfout plus ".wm", then builds pdfout plus ".ad" from
 * that file (or from the input) with the stamp PDF's first page in front. Finally it renames the
 * last temporary file it produced to the output path.
 */
package handle;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class PdfAddWaterMark {

	/**
	 * waterMark
	 * 水印
	 * @param inputFile
	 * @param outputFile
	 * @param waterMarkName
	 */
	public static void waterMark(String inputFile, String outputFile, String waterMarkName) {
		// Any exception is caught and printed here and is not thrown to the caller, so a failed
		// run may leave the output file partly written or empty.
		try {
			PdfReader reader = new PdfReader(inputFile);
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputFile));
			BaseFont base = BaseFont.createFont("Helvetica", BaseFont.WINANSI, false);
			// Pages are numbered from 1, so total is one past the last page and the loop covers
			// pages 1 to n; for a 3-page file, total is 4 and i takes the values 1, 2 and 3.
			int total = reader.getNumberOfPages() + 1;
			for(int i = 1; i < total; i++) {
				// Under-content is drawn beneath the existing page content, so opaque content on
				// the page can hide the watermark.
				PdfContentByte under = stamper.getUnderContent(i);
				under.saveState();
				//透明度
				PdfGState gs = new PdfGState();
				// The 0.2 fill opacity takes effect only after this state is set on the content.
				gs.setFillOpacity(0.2f);
				under.setGState(gs);
				under.beginText();
				under.setColorFill(BaseColor.RED);
				under.setFontAndSize(base, 140);
				//水印位置
                float high = reader.getPageSize(i).getHeight() / 2;
                // For a 595 by 842 point page, the text is centred at (317.5, 421) and turned 55
                // degrees about that point.
                float width = reader.getPageSize(i).getWidth() / 2 + 20;
				under.showTextAligned(Element.ALIGN_CENTER, waterMarkName, width, high, 55);
				under.endText();
			}
			stamper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * footMark
	 * 页脚
	 * @param inputFile
	 * @param outputFile
	 * @param markString
	 */
	public static void footMark(String inputFile, String outputFile, String markString) {
		try {
			PdfReader reader = new PdfReader(inputFile);
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputFile));
			// Each newline-separated part of markString becomes its own centred footer line.
			String[] markContents = markString.split("\n");
			BaseFont base = BaseFont.createFont("Helvetica", BaseFont.WINANSI, false);
			int total = reader.getNumberOfPages() + 1;
			int fontsize = 8;
			for(int i = 1; i < total; i++) {
				PdfContentByte over = stamper.getOverContent(i);
				over.saveState();
				over.beginText();
				over.setColorFill(BaseColor.LIGHT_GRAY);
				over.setFontAndSize(base, fontsize);
				//页脚位置
                float high = 40;
                float width = reader.getPageSize(i).getWidth() / 2;
                // The first line sits at y 40 and each later line is one font size lower, so three
                // lines land at 40, 32 and 24; a sixth line lands at y 0.
                for(int j = 0; j < markContents.length; j++)
                	over.showTextAligned(Element.ALIGN_CENTER, markContents[j], width, high - j * fontsize, 0);
				over.endText();
			}
			stamper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * inertAD
	 * 添加广告
	 * @param inputFile
	 * @param outputFile
	 * @param content
	 */
	public static void inertAD(String inputFile, String outputFile, String content) {
		try {
			PdfReader reader = new PdfReader(inputFile);
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputFile));
			BaseFont base = BaseFont.createFont("Helvetica", BaseFont.WINANSI, false);
			// The inserted blank page copies the size of the original first page; after
			// insertPage, the original page 1 becomes page 2, so getOverContent(1) targets the new
			// page.
			Rectangle rec = reader.getPageSize(1);
			stamper.insertPage(1, rec);
			PdfContentByte over = stamper.getOverContent(1);
			over.saveState();
			int fontsize = 80;
			over.beginText();
			over.setColorFill(BaseColor.LIGHT_GRAY);
			over.setFontAndSize(base, fontsize);
			//广告位置
            float high = rec.getHeight() - 60;
            float width = rec.getWidth() / 2;
            over.showTextAligned(Element.ALIGN_CENTER, content, width, high, 0);
			over.endText();
			stamper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * merge
	 * 合并添加了广告的PDF与原文件
	 * @param adpage
	 * @param original
	 * @param out
	 */
	public static void merge(String adpage, String original, String out) {
		try {
			PdfReader reader = new PdfReader(original);
            // The output document takes its initial size from the original's first page; PdfCopy
            // adds each imported page at that page's own size.
            Document document = new Document(reader.getPageSize(1));
            PdfCopy copy = new PdfCopy(document, new FileOutputStream(out));
            document.open();
            //添加首页
            PdfReader adreader = new PdfReader(adpage);
            document.newPage();
    		// Only the first page of the ad PDF is used.
    		PdfImportedPage adPage = copy.getImportedPage(adreader, 1);
			copy.addPage(adPage);
			//添加原PDF
            int n = reader.getNumberOfPages();
            for (int i = 1; i <= n; i++) {
            	document.newPage();
            	PdfImportedPage originalPage = copy.getImportedPage(reader, i);
            	copy.addPage(originalPage);
            }
            document.close();
            reader.close();
            adreader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Option letters choose the work: i and o give the file paths, w gives the watermark text, f
	 * gives the footer text, and s gives a PDF whose first page is placed in front.
	 */
	public static void main(String[] args) throws ParseException, IOException, DocumentException {
		CommandLineParser parser = new BasicParser();
		//create the Options
		Options options = new Options();
		options.addOption( "h", "help", false, "help message" );
		options.addOption( "i", "pdfin", true, "input pdf file" );
		options.addOption( "o", "pdfout", true, "output pdf file" );
		options.addOption( "s", "stamp", true, "input pdf file" );
		options.addOption( "w", "watermark", true, "watermark" );
		options.addOption( "f", "foot", true, "foot content" );
		//parse the command line
		CommandLine commandLine = parser.parse( options, args );

		if( commandLine.hasOption( 'h' )) {
		    System.out.println("Help Message");
		    System.out.println("");
		    new HelpFormatter().printHelp("java -jar pdf-add-watermark.jar", options);
		    System.exit(0);
		}
		// At least one of s, w or f must be given along with i and o; otherwise only a message is
		// printed.
		if(commandLine.hasOption('i') && commandLine.hasOption('o') && (commandLine.hasOption('s') || commandLine.hasOption('w') || commandLine.hasOption('f'))) {
			String pdfin = commandLine.getOptionValue('i');
			String pdfout = commandLine.getOptionValue('o');
			String stamp = commandLine.getOptionValue('s');
			String watermark = commandLine.getOptionValue('w');
			String foot = commandLine.getOptionValue('f');
			String tmpwater = null;
			String tmpad = null;
			// Watermark and footer are drawn in a single pass into under-content with 0.2 opacity,
			// so the footer here is also translucent and sits beneath page content, unlike the
			// output of footMark.
			if(watermark != null || foot != null) {
				tmpwater = pdfout + ".wm";
				PdfReader reader = new PdfReader(pdfin);
				String[] footContent = foot != null ? foot.split("\n") : null;
				PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(tmpwater));
				BaseFont base = BaseFont.createFont("Helvetica", BaseFont.WINANSI, false);
				int total = reader.getNumberOfPages() + 1;
				// The text block is opened once for each page, and the watermark and footer are
				// written inside it, so setting the font again between them is enough.
				for(int i = 1; i < total; i++) {
					PdfContentByte under = stamper.getUnderContent(i);
					under.saveState();
					//透明度
					PdfGState gs = new PdfGState();
					gs.setFillOpacity(0.2f);
					under.setGState(gs);
					under.beginText();
					if(watermark != null) {
						under.setColorFill(BaseColor.RED);
						under.setFontAndSize(base, 140);
						//水印位置
						float high = reader.getPageSize(i).getHeight() / 2;
						float width = reader.getPageSize(i).getWidth() / 2 + 20;
						under.showTextAligned(Element.ALIGN_CENTER, watermark, width, high, 55);
					}
					if(footContent != null) {
						under.setColorFill(BaseColor.LIGHT_GRAY);
						under.setFontAndSize(base, 8);
						//页脚位置
						float high = 40;
						float width = reader.getPageSize(i).getWidth() / 2;
						for(int j = 0; j < footContent.length; j++)
							under.showTextAligned(Element.ALIGN_CENTER, footContent[j], width, high - j * 8, 0);
					}
					under.endText();
				}
				stamper.close();
				reader.close();
			}
			if(stamp != null) {
				tmpad = pdfout + ".ad";
				// When a watermark or footer was written, the copy reads that temporary result, so
				// the front page goes before the stamped pages.
				PdfReader reader = new PdfReader(tmpwater != null ? tmpwater : pdfin);
				Document document = new Document(reader.getPageSize(1));
				PdfCopy copy = new PdfCopy(document, new FileOutputStream(tmpad));
				document.open();
				//添加首页
				PdfReader adreader = new PdfReader(stamp);
				document.newPage();
				PdfImportedPage adPage = copy.getImportedPage(adreader, 1);
				copy.addPage(adPage);
				//添加原PDF
				int n = reader.getNumberOfPages();
				for (int i = 1; i <= n; i++) {
		        	document.newPage();
		        	PdfImportedPage originalPage = copy.getImportedPage(reader, i);
		        	copy.addPage(originalPage);
		        }
		        document.close();
		        adreader.close();
		        reader.close();
			}
			
			File tmpFileAD = tmpad != null ? new File(tmpad) : null;
			File tmpFileWM = tmpwater != null ? new File(tmpwater) : null;
	        File dest = new File(pdfout);
	        // If the front-page step produced a file, it becomes the output and the intermediate
	        // watermark file is deleted; the check below then finds no watermark file.
	        if(tmpFileAD != null && tmpFileAD.exists()) {
		        tmpFileAD.renameTo(dest);
		        if(tmpFileWM != null) tmpFileWM.delete();
	        }
	        // This branch is reached only when no front page was added, and the watermark and
	        // footer result is renamed to the output path.
	        if(tmpFileWM != null && tmpFileWM.exists())
		        tmpFileWM.renameTo(dest);
		} else System.out.println("水印、脚注和广告至少应设置一项");
	}
}
