/*
 * Builds a single library file from a set of images for the terminal. File masks are resolved to a
 * deduplicated list of absolute paths. Each image is then converted to the terminal bitmap format
 * and appended to an in-memory buffer, while a matching img element with the file's name and byte
 * count is added to an XML document. The document is serialised as UTF-8, encoded to WBXML with
 * the shared encoder, and written to the output file ahead of all bitmap data. main parses the
 * palette, output name and masks from the command line before calling createImageLib.
 */
package com.alnolix.oegw.conv.image;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger;
import com.alnolix.oegw.activitylog.UserDetailsHolder;
import com.alnolix.oegw.conv.Converter;
import com.alnolix.oegw.conv.ConverterException;
import com.alnolix.oegw.conv.repository.TokenRepository;
import com.alnolix.oegw.conv.wbxml.encoder.Encoder;
import com.alnolix.util.configuration.SystemPropertiesConfiguration;
import com.alnolix.util.configuration.TerminalCapabilities;
import com.alnolix.util.logging.Logger;
import com.alnolix.util.resource.MaskFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class allows to prepare image lib with processed images readable by Ingenico devices
 */
public class ImageLibCreator
{
    private static Logger sysOut = Logger.getLogger("systemOut");
    private static Logger sysErr = Logger.getLogger("systemErr");
    
    /**
     * Root node tag 
     */
    public static final String ROOT_NODE_NAME = "table";
    
    /**
     * Image item node tag 
     */
    public static final String IMAGE_NODE_NAME = "img";
    
    /**
     * Image item node's 'filename' attribute
     */
    public static final String IMAGE_FILE_NAME_ATTR_NAME = "name";
    
    /**
     * Image item node's 'size' attribute
     */
    public static final String IMAGE_FILE_SIZE_ATTR_NAME = "size";
    
    /**
     * BMP file ext name
     */
    public static final String BMP_FILE_EXT = "bmp";
    
    /**
     * Lookups always lowercase the extension first, so "LOGO.JPEG" finds "jpeg" and "image/jpg".
     * The key set also decides which files a directory mask picks up and what the usage text
     * lists.
     */
    public static final Map<String, String> EXTENSION_CONTENT_TYPE_MAP = new HashMap<String, String>();
    
    static 
    {
        // N.B. all the extensions MUST BE in lowercase
        EXTENSION_CONTENT_TYPE_MAP.put(BMP_FILE_EXT, "image/bmp");
        
        // Only "image/bmp" changes the conversion path; the other entries just have to be present
        // so the content-type lookup in addImageFileToImageLib succeeds.
        EXTENSION_CONTENT_TYPE_MAP.put("jpg", "image/jpg");
        EXTENSION_CONTENT_TYPE_MAP.put("jpeg", "image/jpg");
        EXTENSION_CONTENT_TYPE_MAP.put("gif", "image/gif");
        EXTENSION_CONTENT_TYPE_MAP.put("tif", "image/tif");
        EXTENSION_CONTENT_TYPE_MAP.put("tiff", "image/tif");
    }
    
    //WBXML encoder to be used
    private static Encoder imagelibEncoder;
    
    static 
    {
        // Built once when the class loads, from the system properties configuration, and shared by
        // every createImageLib call.
        imagelibEncoder = new Encoder(
                SystemPropertiesConfiguration.getConfiguration()); 
    }
    
    /**
     * Extension separator between filename and its extension
     */
    public static final char DOT_SYMBOL = '.';
    
    //Tool version
    public static final String VERSION = "3.1.5.0-RC4";
    /**
     * Source label attached to every activity-log entry from this class.
     */
    public static final String SOURCE = "[ImgLib Generator]";
    public static final String APPLICATION_NAME = "Incendo Online Image Lib Generator.";
    public static final String COPYRIGHT_MESSAGE = "Copyright (C) 2003-2012 Ingenico.";
    public static final String UNDERSCORE = "-----------------------------------------------------"; 

    /**
     * Creates imagelib WBXML-encoded file to be loaded on the terminal
     * 
     * @param outFileName - the name of the output imagelib file
     * @param masks - set of path masks which define the image files to be included
     * @param palette - the Ingenico terminal image palette setting
     * @throws IOException 
     * @throws ParserConfigurationException 
     * @throws TransformerFactoryConfigurationError 
     * @throws TransformerException 
     * @throws ConverterException 
     */
    public static void createImageLib(String outFileName, String[] masks, 
            TerminalCapabilities.Palette palette) 
    throws IOException, ParserConfigurationException, 
            TransformerFactoryConfigurationError, TransformerException, ConverterException 
    {
        // The list comes from a HashSet, so the order of images in the library follows set
        // iteration rather than the order of the masks.
        String[] imageFiles = createFileList(masks);
        
        // Nothing to pack, no library file is written
        if (imageFiles.length == 0){
        	if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.INFO)) {
        	    ActivityLogHelper.log(ActivityLogger.EventSeverity.INFO, ActivityLogger.EventStatus.Failed, 
        	        SOURCE, "createImageLib", "No images to process, library is not created");
        	} else {
        		sysOut.info("No images to process, library is not created");
        	}
        	return;
        }

        // The output file is opened only once there is something to pack. Bytes reach it only
        // after the descriptor has been encoded, so a failure before that leaves an empty file
        // behind.
        OutputStream os = new FileOutputStream(outFileName);
        ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
        try 
        {
            // The Document object will be serialized in memory, and then encoded into WBXML
            ByteArrayOutputStream baosFiles = new ByteArrayOutputStream();
            // baosFiles receives the converted bitmaps back to back, and baosDescr receives the
            // serialised XML descriptor.
            ByteArrayOutputStream baosDescr = new ByteArrayOutputStream();

            DocumentBuilderFactory docBuilderFactory = 	DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            //creating root node and attaching it to the document
            Element root = doc.createElement(ROOT_NODE_NAME);
            doc.appendChild(root);

            // Each call appends one bitmap to baosFiles and one img element to root in the same
            // order, so the n-th element's size describes the n-th data block.
            for (int i = 0; i < imageFiles.length; i++)
            {
                String imageFileName = imageFiles[i];                
                addImageFileToImageLib(baosFiles, doc, root, imageFileName, palette);
            }

            OutputStreamWriter writer = new OutputStreamWriter(baosDescr, "utf-8");
            
            Result result = new StreamResult(writer);
            Source source = new DOMSource(doc);
            
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            
            transformer.transform(source, result);
            // Closing the writer flushes its buffered characters into baosDescr; reading
            // toByteArray before that could miss part of the XML.
            writer.close();

            try {
                // The descriptor is always encoded with the "imagelib" token table at converter
                // version v6, whatever palette was chosen.
                imagelibEncoder.encode(baosDescr.toByteArray(), tmpOut, 
                        TokenRepository.getInstance("imagelib", TerminalCapabilities.ConverterVersion.v6),
                        TerminalCapabilities.ConverterVersion.v6);
            	
            	baosDescr.close();
            } 
    		catch (Exception e) 
    		{
    			// Converting all possible exceptions to common converter exception 
                throw new ConverterException("com.alnolix.oegw.conv.BadContent", e.getMessage());
    		}
            
            // The resulting layout is the encoded descriptor followed directly by the image
            // blocks. With images of 1000 and 500 bytes, the second block starts 1000 bytes after
            // the end of the descriptor.
            tmpOut.writeTo(os);
            tmpOut.close();

            baosFiles.writeTo(os);
            baosFiles.close();
            
            if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.INFO)) {
            	ActivityLogHelper.log(ActivityLogger.EventSeverity.INFO, ActivityLogger.EventStatus.Success, 
            		SOURCE, "createImageLib", "Done: " + imageFiles.length + " file(s) processed");
            }
            
        } 
        finally 
        {
            // Only the file stream is closed here; the byte-array buffers hold no external
            // resources.
            os.close();
        }
    }

    
    /**
     * Returns all the files, matched by the specified file masks. Masks for the same 
     * files are consolidated into one entry.
     *  
     * @param masks
     * @return files matched by the masks
     */
    private static final String[] createFileList(String[] masks)
    {
        // Normal absolute paths in a set, so a file matched by several masks is packed once.
        Set<String> res = new HashSet<String>();
        File curDir = new File(".");
        
        for (int i = 0; i < masks.length; i++)
        {
            String mask = canonicFilePath(masks[i]);
            
            File dir;
            FilenameFilter filter;
            
            // An existing directory is listed without recursion, and a file is kept when its
            // lowercased extension is a key of EXTENSION_CONTENT_TYPE_MAP.
            if (ImageLibCreator.isDir(mask))
            {
                dir = new File(mask);
                filter = new FilenameFilter()
                {
                    @Override
                    public boolean accept(File dir, String name) 
                    {
                        String ext = extractExtension(name).toLowerCase();
                        return EXTENSION_CONTENT_TYPE_MAP.containsKey(ext);
                    }
                };
            }
            else 
            {
                int pos = mask.lastIndexOf(File.separatorChar);
                String fileMask;
                
                if (pos >= 0) {
                    String subDirName = mask.substring(0, pos);
                    if (ImageLibCreator.isRelativePath(subDirName)){
                        dir = new File(curDir, subDirName);
                    } else {
                        dir = new File(subDirName);
                    } 
                    
                    fileMask = mask.substring(pos + 1);
                } else {
                    dir = curDir;
                    fileMask = mask;
                }
                filter = new MaskFilter(fileMask);
            }

            // listFiles returns null when the directory does not exist or cannot be read, which
            // falls into the "can't find" branch below, just as an empty match does.
            File[] curFiles = dir.listFiles(filter);
            if (curFiles != null && curFiles.length > 0)
            {
                for (int j = 0; j < curFiles.length; j++)
                {
                    File f = curFiles[j];
                    // Normalised absolute paths make "./a.bmp" and "a.bmp" the same set entry, so
                    // a file matched by several masks is packed once.
                    String fullPath = f.toPath().toAbsolutePath().normalize().toString();
                    res.add(fullPath);
                }
            }
            else 
            {
            	if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.INFO)) {
	                ActivityLogHelper.log(ActivityLogger.EventSeverity.INFO, ActivityLogger.EventStatus.Failed, 
	                    SOURCE, "createImageLib", "Can't find any file with mask: " + mask);
	            } else {
	            	sysOut.info("Can't find any file with mask: " + mask);
	            }
            }
        }
        return res.toArray(new String[res.size()]);
    }
    
    

    
    private static final boolean isDir(String path)
    {
        File f = new File(path);
        return f.exists() && f.isDirectory();
    }
    
    
    /**
     * A path counts as absolute when its lowercased, separator-unified form starts with a
     * filesystem root. On Windows "C:/imgs" becomes "c:\imgs" and matches the root "c:\"; on Unix
     * any path starting with "/" matches.
     */
    private static boolean isRelativePath(String path) 
    {
        path = canonicFilePath(path.toLowerCase());
        
        File[] roots = File.listRoots();
        for (int i = 0; i < roots.length; i++)
        {
            File root = roots[i];
            String name = root.getAbsolutePath().toLowerCase();
            if (path.startsWith(name)) {
                return false;
            }
        }
        return true;
    }
    
    
    private static String canonicFilePath(String filePath)
    {
        // Replaces the separator foreign to this platform with the native one: on Windows
        // "a/b.bmp" becomes "a\b.bmp", and on Unix backslashes become slashes.
        char symbolToReplace = (File.separatorChar == '/') ? '\\' : '/';
        return filePath.replace(symbolToReplace, File.separatorChar);
    }
    
    
    /**
     * Adds the image file to imagelib, converting if necessary
     * 
     * @param os
     * @param doc
     * @param root
     * @param imageFileName
     * @param palette
     * @throws IOException
     * @throws ConverterException 
     */
    private static void addImageFileToImageLib(OutputStream os, Document doc, 
            Element root, String imageFileName, TerminalCapabilities.Palette palette)
    throws IOException, ConverterException
    {
        String ext = extractExtension(imageFileName).toLowerCase();
        InputStream is = new FileInputStream(imageFileName);
        try 
        {
        	if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.INFO)) {
        	    ActivityLogHelper.log(ActivityLogger.EventSeverity.INFO, ActivityLogger.EventStatus.Success, 
        	        SOURCE, "addImageFileToImageLib", imageFileName);
        	}
            
            File file = new File(imageFileName);
            
            int size = 0;
            // BMP with the tel palette goes straight to convertDirect here without the
            // content-type lookup, the same shortcut convertToIBMP takes for "image/bmp".
            if (BMP_FILE_EXT.equals(ext) && palette.equals(TerminalCapabilities.Palette.tel)){
                // make use of a shortcut if the conversion from BMP to IBMP in 256-colours mode is required
                size = TerminalBitmapConverter.convertDirect(is, os);
            } else {
                String contentType = EXTENSION_CONTENT_TYPE_MAP.get(ext);
                if (contentType == null){
                    String msg = "Unknown extension '" + ext + "' for image converting.";
                    if (ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.ERROR)) {
	                    ActivityLogHelper.log(ActivityLogger.EventSeverity.ERROR, ActivityLogger.EventStatus.Failed, 
	                        SOURCE, "addImageFileToImageLib", msg);
                    }
                    throw new ConverterException("com.alnolix.oegw.conv.BadRequest", msg);
                }
                
                size = ImageConverter.convertToIBMP(is, os, contentType, palette);
            }
            
            Element image = doc.createElement(IMAGE_NODE_NAME);
            root.appendChild(image);
            // Only the base name is recorded, without its directory, and the size is the byte
            // count the converter reported, written in decimal.
            image.setAttribute(IMAGE_FILE_NAME_ATTR_NAME, file.getName());
            image.setAttribute(IMAGE_FILE_SIZE_ATTR_NAME, Integer.toString(size));
        } 
        finally {
            is.close();
        }
    }


    /**
     * Returns the text after the last dot, keeping its case, or an empty string when there is no
     * dot: "a.b.JPG" gives "JPG" and "README" gives "".
     */
    private static String extractExtension(String fileName)
    {
        String res;
        int idx = fileName.lastIndexOf(DOT_SYMBOL); 
        if (idx >= 0) {
            res = fileName.substring(idx + 1);
        } else {
            res = "";
        }
        return res;
    }
    
    
    public static String getStartMessage()
    {
        return APPLICATION_NAME + " v." + VERSION + "\n" +
                COPYRIGHT_MESSAGE + "\n" + UNDERSCORE;
    }

    
    /**
     * "--help" as the first argument prints the usage, and no arguments print it too. Otherwise
     * the first argument is tried as a palette; with a palette, the second is the output file, and
     * the remaining masks default to the current directory.
     */
    public static void main(String[] args) 
    	throws Exception 
	{
        UserDetailsHolder.initStandaloneLaunch();
        ActivityLogHelper.registerIUtilLogger();
        ActivityLogHelper.registerJdbcLogger();
    	sysOut.info(ImageLibCreator.getStartMessage());
    	if (args.length > 0) 
    	{
    		if (args[0].equals("--help")){
    			ImageLibCreator.displayUsage();
    			Converter.terminate(0);
    		}
    		
    		TerminalCapabilities.Palette palette = TerminalCapabilities.Palette.uc32color; 
    		String outFileName;
    		String[] imageFiles;
    		
    		try {
    			palette = TerminalCapabilities.Palette.valueOf(args[0]);
    			outFileName = args[1];
    			
                if (args.length > 2){
                    imageFiles = new String[args.length - 2];
                    for(int i = 2; i < args.length; i++){
                        imageFiles[i - 2] = args[i];
                    }	
                } else {
                    imageFiles = new String[]{"."};
                }
    		} catch (Exception ex){
                // If we could not parse the first argument to image palette, then it should be a filename 
                // and we should simply apply default palette
    			sysErr.severe("Can't parse palette parameter: '" + args[0] + "'");
    			palette = TerminalCapabilities.Palette.uc32color;
    			outFileName = args[0];

    			if (args.length > 1){
                    imageFiles = new String[args.length - 1];
                    for(int i = 1; i < args.length; i++){
                        imageFiles[i - 1] = args[i];
                    }	
                } else {
                    imageFiles = new String[]{"."};
                }
    		}

    		createImageLib(outFileName, imageFiles, palette);
    	}
    	else
    	{
    		displayUsage();
    	}

    	Converter.terminate(0);
	}

	private static void displayUsage()
    {
        StringBuffer stb = new StringBuffer("Usage: imagelib palette 'output_file' [dir|file|mask|*]\n");
        
        stb.append("\tpalette\t - palette (tel/uc32bw/uc32color)\n");
        stb.append("\toutput_file\t - output image lib file name\n");
        stb.append("\tdir\t\t - process all the files within defined directory, not recursive\n");
        stb.append("\tfile\t\t - process defined file(s)\n");
        stb.append("\tmask\t\t - process all the files, matched by mask.\n");
        
        String sep = "\t\t\t\t";
        // Keys are sorted because HashMap order is unspecified, giving a stable list: "*.bmp,
        // *.gif, *.jpeg, *.jpg, *.tif, *.tiff".
        List<String> extensions = new ArrayList<String>(EXTENSION_CONTENT_TYPE_MAP.keySet());
        Collections.sort(extensions);
        for (String ext : extensions)
        {
            // The first extension is preceded by the tab indent and each later one by ", ", so all
            // of them share one line.
            stb.append(sep).append("*.").append(ext);
            sep = ", ";
        }
        stb.append("\n");
        stb.append("If the third param is omitted then files located in current directory will be processed (not recursive)\n");
        sysOut.info(stb.toString());
    }
	

}
