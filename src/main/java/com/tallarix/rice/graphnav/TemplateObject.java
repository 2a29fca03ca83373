/*
 * Gathers template files and folders from the plug-in bundle's templates entry and from a
 * templates folder under the Eclipse home location, then copies a chosen one to a new destination.
 * collectTemplates builds one TemplateObject per match, sorted by base name. copyTo then handles
 * the source as a folder, a text file or a binary file, and recurses through folders. Text copies
 * rename the template's base name inside each line, and neither kind of copy overwrites an
 * existing file. The File that copyTo returns is the grid to open after copying.
 */
package com.tallarix.rice.graphnav;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TemplateObject implements Comparable<TemplateObject>
{
	@SuppressWarnings("unchecked")
	public static TemplateObject[] collectTemplates(String extension)
	{
		List<TemplateObject> templates = new LinkedList<TemplateObject>();
		// Matches only direct entries of the bundle's templates folder, since recursion is off, so
		// extension "grid" finds templates/Flow.grid but not a file nested deeper.
		Enumeration<URL> templateEnum = GNActivator.getDefault().getBundle().findEntries("templates", "*."+extension, false);
		// The bundle gives null, not an empty enumeration, when it holds no such template.
		while( templateEnum != null && templateEnum.hasMoreElements() )
			templates.add(new TemplateObject(templateEnum.nextElement()));
		try
		{
			// The home location property holds a URL string, so spaces are encoded as %20 for the
			// URI to parse. A missing property or a bad URI falls into the catch below, which
			// keeps the bundle templates already gathered.
			File homeDir = new File(new URI(System.getProperty("eclipse.home.location").replace(" ", "%20")));
			if( homeDir.exists() )
			{
				File templateDir = new File(homeDir, "templates");
				if( templateDir.exists() && templateDir.getName().toLowerCase().endsWith("."+extension) )
					templates.add(new TemplateObject(templateDir));
				else if( templateDir.exists() && templateDir.isDirectory() )
					for( File file : templateDir.listFiles() )
					{
						if( file.exists() && file.getName().toLowerCase().endsWith("."+extension) )
							templates.add(new TemplateObject(file));
					}
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		// Sorts by compareTo, which ignores case on the base name, so alpha.grid comes before
		// Flow.grid.
		Collections.sort(templates);
		return templates.toArray(new TemplateObject[templates.size()]);
	}
	/**
	 * Each constructor sets one of these and leaves the other null, and copyTo,
	 * getTemplateExtension and toString branch on which one is set.
	 */
	private URL templateURL;
	private File templateFile;
	
	public TemplateObject(URL templateURL)
	{
		this.templateURL = templateURL;
	}
	public TemplateObject(File templateFile)
	{
		this.templateFile = templateFile;
	}
	/**
	 * Returns false without writing when the destination already exists, so existing files are
	 * never overwritten. The source stream is closed either way.
	 */
	private boolean copyTextFile(InputStream src, File destination, String originalName, Map<String, String> replacementStrs) throws IOException
	{
		if( destination.exists() )
		{
			src.close();
			return false;
		}
		String[] splitOriginal = splitOnExtension(originalName);
		String[] splitDestination = splitOnExtension(destination.getName());
		BufferedWriter out = null;
		BufferedReader in = null;
		try
		{
			out = new BufferedWriter(new FileWriter(destination));
			in = new BufferedReader(new InputStreamReader(src));
			for(	String line = in.readLine();
					line != null;
					line = in.readLine())
			{
				// Renames the template inside its own text: copying Sample.grid to Plant.grid
				// turns every Sample in each line into Plant. Lines are written back with \n
				// endings whatever the source used.
				line = line.replace(splitOriginal[0], splitDestination[0]);
				if( replacementStrs != null && !replacementStrs.isEmpty() )
					for( Map.Entry<String, String> replacement : replacementStrs.entrySet() )
						line = line.replace(replacement.getKey(), replacement.getValue());
				out.write(line);
				out.write("\n");
			}
			// Closing here and nulling the reference lets an error from close propagate, while the
			// finally block only quietly closes streams left open by an earlier exception.
			in.close();
			in = null;
			
			out.close();
			out = null;
			
			return true;
		}
		finally
		{
			if( in != null )
				try {in.close();} catch( Exception ex ){}
			if( out != null )
				try {out.close();} catch( Exception ex ){}
		}
	}
	/**
	 * Keeps only the last path segment after dropping one trailing slash, then splits at the last
	 * dot and keeps the dot with the extension: templates/Flow.grid/ gives {Flow, .grid}, a.b.xml
	 * gives {a.b, .xml}, and README gives README with an empty extension.
	 */
	public static String[] splitOnExtension(String fileName)
	{
		if( fileName.endsWith("/") )
			fileName = fileName.substring(0, fileName.length()-1);
		if( fileName.indexOf('/') >= 0 )
			fileName = fileName.substring(fileName.lastIndexOf('/')+1);
		int dotIndex = fileName.lastIndexOf('.');
		if( dotIndex < 0 )
			return new String[] {fileName, ""};
		else
			return new String[] {fileName.substring(0, dotIndex), fileName.substring(dotIndex)};
	}
	@SuppressWarnings("unchecked")
	private File copyBundleDirectory(URL srcPath, File destinationDirectory, String dstName) throws FileNotFoundException, IOException
	{
		// Only folder URLs, which end with a slash, are copied; any other URL returns null.
		String srcAsString = srcPath.toExternalForm();
		if( !srcAsString.endsWith("/") )
			return null;
		destinationDirectory.mkdirs();
		String[] srcNameSplit = splitOnExtension(srcAsString), dstNameSplit = splitOnExtension(dstName);
		File gridToOpen = null;
		// Lists direct children only; subfolders are handled by the recursive call below.
		Enumeration<URL> entries = GNActivator.getDefault().getBundle().findEntries(srcPath.getPath(), null, false);
		// An empty folder gives null and is copied as an empty folder.
		while( entries != null && entries.hasMoreElements() )
		{
			URL childElement = entries.nextElement();
			String[] childNameInfo = splitOnExtension(childElement.getPath());
			// A child sharing the folder's base name takes the destination's base name, so a
			// folder Flow/ holding Flow.grid, copied as Plant, yields Plant.grid.
			if( srcNameSplit[0].equals(childNameInfo[0]) )
				childNameInfo[0] = dstNameSplit[0];
			if( childElement.getPath().endsWith("/") )
			{
				File foundGrid = copyBundleDirectory(childElement, new File(destinationDirectory, childNameInfo[0]+childNameInfo[1]), childNameInfo[0]+childNameInfo[1]);
				// A grid found in a subfolder is kept only if none was set yet, while a grid file
				// directly in this folder replaces it whenever that file is reached.
				if( gridToOpen == null )
					gridToOpen = foundGrid;
			}
			else if( childNameInfo[1].toLowerCase().equals(".xml") || childNameInfo[1].toLowerCase().equals(".ogd") || childNameInfo[1].toLowerCase().equals(".grid") )
			{
				File destinationFile = new File(destinationDirectory, childNameInfo[0]+childNameInfo[1]);
				copyTextFile(childElement.openStream(), destinationFile, childElement.getPath().substring(childElement.getPath().lastIndexOf('/')+1), null);
				if( childNameInfo[1].toLowerCase().endsWith(".grid") )
					gridToOpen = destinationFile;
			}
			else
			{
				File destinationFile = new File(destinationDirectory, childNameInfo[0]+childNameInfo[1]);
				// Other extensions are copied byte for byte, with no renaming inside the content.
				copyBinaryFile(childElement.openStream(), destinationFile);
			}
		}
		return gridToOpen;
	}
	private File copyDirectory(File srcDirectory, File destinationDirectory, String dstName) throws FileNotFoundException, IOException
	{
		// Mirrors copyBundleDirectory for a folder on disk, with the same renaming and grid
		// choice; a source that is not a directory gives null.
		if( !srcDirectory.isDirectory() || !srcDirectory.exists() )
			return null;
		destinationDirectory.mkdirs();
		String[] srcNameSplit = splitOnExtension(srcDirectory.getName()), dstNameSplit = splitOnExtension(dstName);
		File gridToOpen = null;
		for( File childFile : srcDirectory.listFiles() )
		{
			String[] childNameInfo = splitOnExtension(childFile.getName());
			if( srcNameSplit[0].equals(childNameInfo[0]) )
				childNameInfo[0] = dstNameSplit[0];
			if( childFile.isDirectory() )
			{
				File foundGrid = copyDirectory(childFile, new File(destinationDirectory, childNameInfo[0]+childNameInfo[1]), childNameInfo[0]+childNameInfo[1]);
				if( gridToOpen == null )
					gridToOpen = foundGrid;
			}
			else if( childFile.getName().toLowerCase().endsWith(".xml") || childFile.getName().toLowerCase().endsWith(".ogd") || childFile.getName().toLowerCase().endsWith(".grid") )
			{
				File destinationFile = new File(destinationDirectory, childNameInfo[0]+childNameInfo[1]);
				copyTextFile(new FileInputStream(childFile), destinationFile, childFile.getName(), null);
				if( childFile.getName().toLowerCase().endsWith(".grid") )
					gridToOpen = destinationFile;
			}
			else
			{
				File destinationFile = new File(destinationDirectory, childNameInfo[0]+childNameInfo[1]);
				copyBinaryFile(new FileInputStream(childFile), destinationFile);
			}
		}
		return gridToOpen;
	}
	private boolean copyBinaryFile(InputStream in, File destination) throws IOException
	{
		if( destination.exists() )
		{
			in.close();
			return false;
		}
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(destination);
			int amt;
			byte bytes[] = new byte[1024];
			// read returns -1 at end of stream, which ends the loop, and amt is the count actually
			// read, so a final partial buffer is written exactly.
			for( amt = in.read(bytes); amt >= 0; amt = in.read(bytes) )
				out.write(bytes, 0, amt);
			in.close();
			in = null;
			
			out.close();
			out = null;
			
			return true;
		}
		finally
		{
			if( in != null )
				try {in.close();} catch( Exception ex ){}
			if( out != null )
				try {out.close();} catch( Exception ex ){}
		}
	}
	/**
	 * For a single file the returned File is the destination even when the copy was skipped
	 * because that file already existed. For a folder it is the grid found inside, or null if
	 * there is none.
	 */
	public File copyTo(File destinationFolder, String destinationName) throws IOException
	{
		File gridToOpen = null;
		if( templateURL != null )
		{
			String templateURLStr = templateURL.toExternalForm();
			if( templateURLStr.endsWith("/") ) // A folder
				gridToOpen = copyBundleDirectory(templateURL, destinationFolder, destinationName);
			else if(	templateURLStr.endsWith(".xml") || templateURLStr.endsWith(".ogd") || templateURLStr.endsWith(".grid") ) // A text file
			{
				gridToOpen = new File(destinationFolder, destinationName);
				copyTextFile(templateURL.openStream(), gridToOpen, templateURLStr.substring(templateURLStr.lastIndexOf('/')+1), null);
			}
			else // A binary file
			{
				gridToOpen = new File(destinationFolder, destinationName);
				copyBinaryFile(templateURL.openStream(), gridToOpen);
			}
		}
		else
		{
			if( templateFile.isDirectory() ) // A folder
				gridToOpen = copyDirectory(templateFile, destinationFolder, destinationName);
			else if(	templateFile.getName().toLowerCase().endsWith(".xml") || templateFile.getName().toLowerCase().endsWith(".ogd")
						|| templateFile.getName().toLowerCase().endsWith(".grid") ) // A text file
			{
				gridToOpen = new File(destinationFolder, destinationName);
				copyTextFile(new FileInputStream(templateFile), gridToOpen, templateFile.getName(), null);
			}
			else // A binary file
			{
				gridToOpen = new File(destinationFolder, destinationName);
				copyBinaryFile(new FileInputStream(templateFile), gridToOpen);
			}
		}
		return gridToOpen;
	}
	/**
	 * Returns the extension with its dot, such as .grid, or null for a folder template.
	 */
	public String getTemplateExtension()
	{
		if( templateFile != null )
		{
			if( templateFile.isDirectory() )
				return null;
			return splitOnExtension(templateFile.getName())[1];
		}
		else
		{
			String urlStr = templateURL.toString();
			if( urlStr.endsWith("/") )
				return null;
			return splitOnExtension(urlStr)[1];
		}
	}
	@Override
	public String toString()
	{
		// Shows the base name only, so a bundle entry at /templates/Flow.grid displays as Flow.
		if( templateURL != null )
			return splitOnExtension(templateURL.getPath())[0];
		else
			return splitOnExtension(templateFile.getName())[0];
	}
	@Override
	public int compareTo(TemplateObject o)
	{
		return toString().compareToIgnoreCase(o.toString());
	}
}
