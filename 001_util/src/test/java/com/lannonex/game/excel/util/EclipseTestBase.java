/*
 * Sets up, for each test, static Mockito mocks of Console, Platform and FileLocator, a temporary
 * folder acting as the workspace root, and an ActionContext whose config is loaded from
 * example/excel_config.xml. resource builds workspace objects whose calls act on real files under
 * that folder. selectXls writes a workbook and a MyBatis config into workspace/game and selects
 * the workbook. Tests then run handlers or actions on context and inspect the files written and
 * the console calls made.
 */
package com.lannonex.game.excel.util;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.lannonex.game.excel.util.console.Console;
import com.lannonex.game.excel.util.loader.ConfigXMLLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.console.MessageConsoleStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;

/**
 * Hands in, with Mockito, what the Eclipse IDE gives the plug-in: the ExcelUtil console, the
 * bundle's resource folders and the workspace's projects, folders and files over a temporary folder.
 */
public abstract class EclipseTestBase {

	/** Sheet names of the .xls files that the tests write, in order */
	protected static final String[] SHEETS = { "item", "monster" };

	@TempDir
	protected File workspace;
	/**
	 * Every Console.getConsole("ExcelUtil") call returns this one mock, so tests can verify what
	 * was printed.
	 */
	protected MessageConsoleStream mcs = mock(MessageConsoleStream.class);
	protected ActionContext context;
	private MockedStatic<Console> console;
	private MockedStatic<Platform> platform;
	private MockedStatic<FileLocator> fileLocator;

	@BeforeEach
	void mockEclipse() {
		// Static mocks are bound to the current thread and must be closed after the test, as
		// closeMocks does, or the next mockStatic of the same class fails.
		console = mockStatic(Console.class);
		console.when(() -> Console.getConsole("ExcelUtil")).thenReturn(mcs);
		platform = mockStatic(Platform.class);
		platform.when(() -> Platform.getBundle("com.lannonex.game.ExcelUtil")).thenReturn(mock(Bundle.class));
		fileLocator = mockStatic(FileLocator.class);
		// find resolves the requested path against the test's working folder, so
		// ./resource/java_ftl/ names that folder there; toFileURL returns its URL unchanged.
		fileLocator.when(() -> FileLocator.find(any(Bundle.class), any(IPath.class), any())).thenAnswer(i -> new File(i.getArgument(1).toString()).toURI().toURL());
		fileLocator.when(() -> FileLocator.toFileURL(any(URL.class))).thenAnswer(i -> i.getArgument(0));
		context = new ActionContext();
		// The config must be loaded before selectXls runs, because selectXls writes the MyBatis
		// file under the config's dbConfig name.
		context.setConfig(new ConfigXMLLoader().load(context, resource(IFile.class, new File("example/excel_config.xml"))));
	}

	@AfterEach
	void closeMocks() {
		console.close();
		platform.close();
		fileLocator.close();
	}

	/** A workspace resource (project, folder or file) standing for file, new to the workspace */
	protected static <T> T resource(Class<T> type, File file) {
		// The default answer dispatches on the method name, so one mock serves any resource type.
		// Each result is a fresh mock, and all state lives on disk.
		return mock(type, invocation -> {
			Object[] args = invocation.getArguments();
			switch (invocation.getMethod().getName()) {
			case "exists":
				return file.exists();
			case "getFolder":
				return resource(IFolder.class, new File(file, args[0].toString()));
			case "getFile":
				return resource(IFile.class, new File(file, args[0].toString()));
			case "getContents":
				return new FileInputStream(file);
			// create with an InputStream writes a file and fails if the file already exists, since
			// Files.copy gets no REPLACE option; any other create makes the folder and its
			// parents.
			case "create":
				if (args[0] instanceof InputStream)
					Files.copy((InputStream) args[0], file.toPath());
				else
					file.mkdirs();
				return null;
			default:
				// All other methods, delete included, give Mockito's defaults and change nothing
				// on disk.
				return RETURNS_DEFAULTS.answer(invocation);
			}
		});
	}

	/**
	 * Writes workspace/game/data.xls, a sheet per rows array named from SHEETS, beside the example's
	 * MyBatis configuration pointed at the database excelutil_test, and selects it.
	 */
	protected File selectXls(String[][]... sheets) throws Exception {
		File project = new File(workspace, "game");
		project.mkdirs();
		String dbConfig = new String(Files.readAllBytes(new File("example/mybatis-config.xml").toPath()), "UTF-8");
		// Replaces the example database name with excelutil_test. Files.write truncates, so
		// selecting again rewrites the file.
		Files.write(new File(project, context.getConfig().getDbConfig()).toPath(), dbConfig.replace("excelutil_example", "excelutil_test").getBytes("UTF-8"));
		File xls = new File(project, "data.xls");
		// createWorkbook replaces any earlier data.xls. At most SHEETS.length sheets can be
		// written, named in order.
		WritableWorkbook book = Workbook.createWorkbook(xls);
		for (int s = 0; s < sheets.length; s++) {
			WritableSheet sheet = book.createSheet(SHEETS[s], s);
			// Label takes the column, then the row, so each rows array reads top to bottom like
			// the sheet.
			for (int r = 0; r < sheets[s].length; r++)
				for (int c = 0; c < sheets[s][r].length; c++)
					sheet.addCell(new Label(c, r, sheets[s][r][c]));
		}
		book.write();
		book.close();

		// A mock of Eclipse's file resource class, which implements IFile; only getLocation,
		// getProject and getWorkspace are given answers.
		org.eclipse.core.internal.resources.File file = mock(org.eclipse.core.internal.resources.File.class);
		IWorkspace iWorkspace = mock(IWorkspace.class);
		IWorkspaceRoot root = mock(IWorkspaceRoot.class);
		IProject iProject = resource(IProject.class, project);
		doReturn(new Path(xls.getAbsolutePath())).when(file).getLocation();
		doReturn(iProject).when(file).getProject();
		doReturn(iWorkspace).when(file).getWorkspace();
		when(iWorkspace.getRoot()).thenReturn(root);
		// Any project name maps to the folder of that name under the workspace, so the javaProject
		// javagame resolves to workspace/javagame.
		when(root.getProject(any())).thenAnswer(i -> resource(IProject.class, new File(workspace, i.getArgument(0))));
		context.setSelection(new StructuredSelection(file));
		return xls;
	}
}
