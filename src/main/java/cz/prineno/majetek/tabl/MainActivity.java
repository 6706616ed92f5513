/*
 * The app's start screen, with two buttons that open the rooms list and the items list, and a
 * label that gets the installed version name added to its text. Its options menu starts an import,
 * after a confirmation dialog, or an export straight away. Each one runs in an AsyncTask behind a
 * progress dialog, and the outcome is shown as a toast on success or an alert with error details
 * on failure. The state bundle given to onCreate is copied and kept, then written back out on each
 * save.
 */
package cz.prineno.majetek.tabl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cz.prineno.majetek.tabl.activities.ItemsActivity;
import cz.prineno.majetek.tabl.activities.RoomsActivity;
import cz.prineno.majetek.tabl.sync.DataExporter;
import cz.prineno.majetek.tabl.sync.DataImporter;
import cz.prineno.majetek.tabl.sync.ExportException;
import cz.prineno.majetek.tabl.sync.ImportException;

public class MainActivity extends BaseActivity
{
	/**
	 * Holds a copy of the restored state plus a "notEmpty" flag, exposed through
	 * getSavedInstanceState and passed on again in onSaveInstanceState.
	 */
	private Bundle savedInstanceState;

	public Bundle getSavedInstanceState()
	{
		return savedInstanceState;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Always set to a new bundle, so it is never null after onCreate. On a first launch it
		// stays empty; on a restore it holds the old keys plus notEmpty=true, which lets readers
		// tell the two cases apart.
		this.savedInstanceState = new Bundle();
		if(savedInstanceState != null)
		{
			this.savedInstanceState.putAll(savedInstanceState);
			this.savedInstanceState.putBoolean("notEmpty", true);
		}
		setContentView(R.layout.main);
		findViewById(R.id.selectRooms).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.this, RoomsActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.allItems).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.this, ItemsActivity.class);
				startActivity(intent);
			}
		});

		TextView lblVersion = (TextView) findViewById(R.id.version);
		// Adds the version name to the layout's label text. If the package lookup fails, an empty
		// string is added and the text stays as it was.
		lblVersion.setText(lblVersion.getText() + getSoftwareVersion());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The kept state is copied forward so it survives repeated recreation. The tab index is
		// put afterwards, so it replaces any older "mainTabIndex" value.
		outState.putAll(savedInstanceState);
		outState.putInt("mainTabIndex", getActionBar().getSelectedNavigationIndex());
	}

	private void importData()
	{
		final DataImporter importer = new DataImporter(this);
		// The progress dialog and the task start only when an import package is found; otherwise a
		// toast reports it missing.
		if (importer.isPackagePresent())
		{
			final ProgressDialog dialog = ProgressDialog.show(MainActivity.this, getString(R.string.main_sync_title), getString(R.string.main_sync_please_wait), true);
			// The exception is returned, not thrown, so that onPostExecute on the UI thread can
			// report it; a null result means success.
			final AsyncTask<Void, Void, ImportException> task = new AsyncTask<Void, Void, ImportException>()
			{
				@Override
				protected ImportException doInBackground(Void... args)
				{
					try
					{
						importer.importPackage();
						return null;
					}
					catch (ImportException e)
					{
						return e;
					}
				}

				@Override
				protected void onPostExecute(ImportException error)
				{
					dialog.dismiss();
					if (error == null)
					{
						Toast.makeText(MainActivity.this, R.string.main_sync_complete, 2000).show();
					}
					else
					{
						// Each location field (file, line, column) adds its own line only when
						// present. For example, a known file and line give two detail lines,
						// followed by the cause's message.
						StringBuilder details = new StringBuilder();
						if (error.getFileName() != null)
						{
							details.append('\n').append(getString(R.string.main_sync_error_file)).append(' ').append(error.getFileName());
						}
						if (error.getLineNumber() != null)
						{
							details.append('\n').append(getString(R.string.main_sync_error_line)).append(' ').append(error.getLineNumber());
						}
						if (error.getColumnNumber() != null)
						{
							details.append('\n').append(getString(R.string.main_sync_error_column)).append(' ').append(error.getColumnNumber());
						}
						details.append('\n').append(error.getCause().getMessage());
						new AlertDialog.Builder(MainActivity.this).setTitle(R.string.main_sync_error).setMessage(details.toString()).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(true).create().show();
					}
				}
			};
			task.execute();
		}
		else
		{
			Toast.makeText(MainActivity.this, R.string.main_sync_package_not_found, 2000).show();
		}
	}

	private void exportData()
	{
		final DataExporter exporter = new DataExporter(this);
		final ProgressDialog dialog = ProgressDialog.show(MainActivity.this, getString(R.string.main_sync_title), getString(R.string.main_sync_please_wait), true);
		// Same task pattern as the import, but with no check for a package beforehand.
		final AsyncTask<Void, Void, ExportException> task = new AsyncTask<Void, Void, ExportException>()
		{
			@Override
			protected ExportException doInBackground(Void... args)
			{
				try
				{
					exporter.exportData();
					return null;
				}
				catch (ExportException e)
				{
					return e;
				}
			}

			@Override
			protected void onPostExecute(ExportException error)
			{
				dialog.dismiss();
				if (error == null)
				{
					Toast.makeText(MainActivity.this, R.string.main_sync_complete, 2000).show();
				}
				else
				{
					StringBuilder details = new StringBuilder();
					if (error.getFileName() != null)
					{
						details.append('\n').append(getString(R.string.main_sync_error_file)).append(' ').append(error.getFileName());
					}
					// Export errors carry only a file name, not a line or a column. An error made
					// from a message alone has no cause and shows its own message.
					details.append('\n').append((error.getCause() == null ? error : error.getCause()).getMessage());
					new AlertDialog.Builder(MainActivity.this).setTitle(R.string.main_sync_error).setMessage(details.toString()).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(true).create().show();
				}
			}
		};
		task.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_import)
		{
			// An import replaces data on the device, so it needs confirmation: only the positive
			// button calls importData, and the negative one just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Importovat data z počítače");
			builder.setMessage("Chystáte se importovat data z počítače. Pokud tak učiníte, ztratíte veškeré dosud provedené zmněny v tabletu. Chcete opravdu pokračovat?");
			builder.setPositiveButton("Ano", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					importData();
				}
			});
			builder.setNegativeButton("Ne", null);
			builder.create().show();
			return true;
		}
		else if (id == R.id.action_export)
		{
			exportData();
			return true;
		}
		// Any other menu item, including action_settings, is left to the base class.
		return super.onOptionsItemSelected(item);
	}

	private String getSoftwareVersion()
	{
		String version = "";
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			//Ignore.
		}
		return version;
	}
}
