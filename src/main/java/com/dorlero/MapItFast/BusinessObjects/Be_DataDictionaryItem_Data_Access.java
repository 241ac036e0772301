/*
 * Maps Be_DataDictionaryItem objects to rows of a DataDictionaryItem SQLite table and back, with
 * insert, update, delete, filtered/sorted listing and single-key lookup. The Column enum supplies
 * each column's name and SQL type, and both the CREATE TABLE text and the column list are built
 * from it. Every data method reuses DbConn when it is open, or else opens the app's
 * "MapItFast_Mobile" database itself and closes it again before returning. It likewise begins a
 * transaction only when none is active, so a call nests inside a caller's transaction. Failures
 * are caught, logged, appended to errorMessage and reported by a false return instead of being
 * thrown.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold one shared connection in DbConn, so a connection given to the constructor is used
 * by every call until it is found closed.
 */
public class Be_DataDictionaryItem_Data_Access
{
	protected static final String TABLE_NAME = "DataDictionaryItem";
	/**
	 * DataDictionaryItemId is the only key column, so a second row with the same id is rejected by
	 * the database.
	 */
	private static final String PRIMARY_KEYS = ", primary key (DataDictionaryItemId)";
	/**
	 * Columns appear in enum order; with every Column value used here, the statement comes out as
	 * "CREATE TABLE DataDictionaryItem (DataDictionaryItemId INTEGER,...,TimesUsed INTEGER,
	 * primary key (DataDictionaryItemId));".
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
			Column.DataDictionaryItemId.getColumnTitle() + " " + Column.DataDictionaryItemId.getSqlDataType() + "," +
			Column.DataDictionaryId.getColumnTitle() + " " + Column.DataDictionaryId.getSqlDataType() + "," +
			Column.Title.getColumnTitle() + " " + Column.Title.getSqlDataType() + "," +
			Column.Description.getColumnTitle() + " " + Column.Description.getSqlDataType() + "," +
			Column.IsPoint.getColumnTitle() + " " + Column.IsPoint.getSqlDataType() + "," +
			Column.IsLine.getColumnTitle() + " " + Column.IsLine.getSqlDataType() + "," +
			Column.IsPolygon.getColumnTitle() + " " + Column.IsPolygon.getSqlDataType() + "," +
			Column.IsPicture.getColumnTitle() + " " + Column.IsPicture.getSqlDataType() + "," +
			Column.IconId.getColumnTitle() + " " + Column.IconId.getSqlDataType() + "," +
			Column.Color.getColumnTitle() + " " + Column.Color.getSqlDataType() + "," +
			Column.FillColor.getColumnTitle() + " " + Column.FillColor.getSqlDataType() + "," +
			Column.Width.getColumnTitle() + " " + Column.Width.getSqlDataType() + "," +
			Column.Style.getColumnTitle() + " " + Column.Style.getSqlDataType() + "," +
			Column.TimesUsed.getColumnTitle() + " " + Column.TimesUsed.getSqlDataType() + PRIMARY_KEYS + ");";
	/**
	 * Column names in the same order as the table definition above.
	 */
	public String[] ColumnArray = new String[]{
			Column.DataDictionaryItemId.getColumnTitle(),
			Column.DataDictionaryId.getColumnTitle(),
			Column.Title.getColumnTitle(),
			Column.Description.getColumnTitle(),
			Column.IsPoint.getColumnTitle(),
			Column.IsLine.getColumnTitle(),
			Column.IsPolygon.getColumnTitle(),
			Column.IsPicture.getColumnTitle(),
			Column.IconId.getColumnTitle(),
			Column.Color.getColumnTitle(),
			Column.FillColor.getColumnTitle(),
			Column.Width.getColumnTitle(),
			Column.Style.getColumnTitle(),
			Column.TimesUsed.getColumnTitle()};

	public enum SortDirection
	{
		Asc, Desc
	}

	/**
	 * Each value holds the SQL operator that Get places between a column name and a "?"
	 * placeholder.
	 */
	public enum FilterType
	{
		EqualTo("="),
		LessThan("<"),
		GreaterThan(">"),
		/**
		 * Spaces are needed here because Get writes the column name directly before the operator,
		 * giving "Title LIKE ?" rather than "TitleLIKE?".
		 */
		Like(" LIKE ");
		public String value;

		private FilterType(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Each constant's name equals its column title, so code that builds SQL from toString() on a
	 * constant gets the same text as getColumnTitle().
	 */
	public enum Column
	{
		DataDictionaryItemId("DataDictionaryItemId", "INTEGER"),
		DataDictionaryId("DataDictionaryId", "INTEGER"),
		Title("Title", "TEXT"),
		Description("Description", "TEXT"),
		IsPoint("IsPoint", "TEXT"),
		IsLine("IsLine", "TEXT"),
		IsPolygon("IsPolygon", "TEXT"),
		IsPicture("IsPicture", "TEXT"),
		IconId("IconId", "INTEGER"),
		Color("Color", "TEXT"),
		FillColor("FillColor", "TEXT"),
		/**
		 * Width is declared TEXT, yet Get and GetForKey read it with getDouble, relying on SQLite
		 * converting the stored value to a number.
		 */
		Width("Width", "TEXT"),
		Style("Style", "TEXT"),
		TimesUsed("TimesUsed", "INTEGER");
		public String ColumnTitle;
		public String SqlDataType;

		private Column(String columnTitle, String sqlDataType)
		{
			this.ColumnTitle = columnTitle;
			this.SqlDataType = sqlDataType;
		}

		public String getColumnTitle()
		{
			return this.ColumnTitle;
		}

		public String getSqlDataType()
		{
			return this.SqlDataType;
		}
	}

	/**
	 * These helper classes are inner (non-static) classes, so callers must create them through an
	 * instance, for example access.new FilterObject(Column.Title, "%a%", FilterType.Like).
	 */
	public class FilterObject
	{
		public FilterObject()
		{
		}

		/**
		 * FilterOnValue is sent to the database through toString(), so any non-null object can be
		 * given; a null value makes Get fail and return false.
		 */
		public FilterObject(Column filterOnColumn, Object filterOnValue,
				FilterType filterOnType)
		{
			this.FilterOnColumn = filterOnColumn;
			this.FilterOnValue = filterOnValue;
			this.FilterOnType = filterOnType;
		}

		public Column FilterOnColumn;
		public Object FilterOnValue;
		public FilterType FilterOnType;
	}

	/**
	 * Term and Direction are written into the ORDER BY text by their enum names, for example
	 * "Title Desc".
	 */
	public class SortObject
	{
		public SortObject()
		{
		}

		public SortObject(Column term, SortDirection direction)
		{
			this.Direction = direction;
			this.Term = term;
		}

		public Column Term;
		public SortDirection Direction;
	}

	/**
	 * The list starts empty, and an empty list makes Get run with no WHERE clause.
	 */
	public class SelectionFilter
	{
		public SelectionFilter()
		{
			Filters = new ArrayList<Be_DataDictionaryItem_Data_Access.FilterObject>();
		}

		public List<FilterObject> Filters;
	}

	public class SelectionSort
	{
		public SelectionSort()
		{
			SortList = new ArrayList<Be_DataDictionaryItem_Data_Access.SortObject>();
		}

		public List<SortObject> SortList;
	}

	/**
	 * After a method opens and closes its own connection, this field still points at the closed
	 * object; the next call sees it is not open and opens a fresh one.
	 */
	public SQLiteDatabase DbConn;

	public Be_DataDictionaryItem_Data_Access()
	{
	}

	/**
	 * A connection passed here is never closed by this class, because each method only closes a
	 * connection it opened itself.
	 */
	public Be_DataDictionaryItem_Data_Access(SQLiteDatabase dbConn)
	{
		DbConn = dbConn;
	}

	/**
	 * Writes every column, including the key taken from data, with insertOrThrow; a duplicate key
	 * or other constraint failure is thrown, caught below, and returns false with the database
	 * message in errorMessage.
	 */
	public boolean Insert(Be_DataDictionaryItem data,
			StringBuilder errorMessage)
	{
		boolean ret = false;
		// Both flags start true, but each is set on every path that reaches the finally block with
		// an open DbConn.
		boolean CreatedConnection = true;
		boolean CreatedTransaction = true;

		try
		{
			// Opens read-write, since this method changes the table.
			if (DbConn == null || !DbConn.isOpen())
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
				CreatedConnection = true;
			} else
			{
				CreatedConnection = false;
			}

			// Starts a transaction only if the caller has none, so a call made inside an outer
			// transaction becomes part of it and is committed or rolled back with it.
			if (!DbConn.inTransaction())
			{
				DbConn.beginTransaction();
				CreatedTransaction = true;
			} else
			{
				CreatedTransaction = false;
			}

			ContentValues newRec = new ContentValues();
			newRec.put(Column.DataDictionaryItemId.getColumnTitle(),
					data.DataDictionaryItemId);
			newRec.put(Column.DataDictionaryId.getColumnTitle(),
					data.DataDictionaryId);
			newRec.put(Column.Title.getColumnTitle(), data.Title);
			newRec.put(Column.Description.getColumnTitle(), data.Description);
			newRec.put(Column.IsPoint.getColumnTitle(), data.IsPoint);
			newRec.put(Column.IsLine.getColumnTitle(), data.IsLine);
			newRec.put(Column.IsPolygon.getColumnTitle(), data.IsPolygon);
			newRec.put(Column.IsPicture.getColumnTitle(), data.IsPicture);
			newRec.put(Column.IconId.getColumnTitle(), data.IconId);
			newRec.put(Column.Color.getColumnTitle(), data.Color);
			newRec.put(Column.FillColor.getColumnTitle(), data.FillColor);
			newRec.put(Column.Width.getColumnTitle(), data.Width);
			newRec.put(Column.Style.getColumnTitle(), data.Style);
			newRec.put(Column.TimesUsed.getColumnTitle(), data.TimesUsed);
			DbConn.insertOrThrow(TABLE_NAME, null, newRec);
			// On success "Inserted" is appended, not assigned, so earlier text in errorMessage is
			// kept.
			errorMessage.append("Inserted");
			ret = true;
			// Only the owner of the transaction marks it successful; without this the
			// endTransaction below would roll the insert back.
			if (CreatedTransaction)
				DbConn.setTransactionSuccessful();
		} catch (Exception ex)
		{
			FileLogger.logException(ex);
			errorMessage.append(ex.getMessage());
			ret = false;
		} finally
		{
			// DbConn can still be null when openDatabase threw on the first use.
			if (DbConn != null)
			{
				// The transaction must end before the connection it runs on is closed; ending one
				// that was never marked successful, as after an exception, rolls it back.
				if (CreatedTransaction && DbConn.inTransaction())
					DbConn.endTransaction();
				if (CreatedConnection && DbConn.isOpen())
					DbConn.close();
			}
		}
		return ret;
	}

	/**
	 * Gives the record a new negative key before inserting it, keeping locally created rows below
	 * any existing key. Insert then runs on this same open connection and transaction, so it
	 * neither commits nor closes anything itself, and its work is committed when this method ends
	 * the transaction.
	 */
	public boolean InsertNoKey(Be_DataDictionaryItem data,
			StringBuilder errorMessage)
	{
		boolean ret = false;
		boolean CreatedConnection = true;
		boolean CreatedTransaction = true;

		try
		{
			if (DbConn == null || !DbConn.isOpen())
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
				CreatedConnection = true;
			} else
			{
				CreatedConnection = false;
			}

			if (!DbConn.inTransaction())
			{
				DbConn.beginTransaction();
				CreatedTransaction = true;
			} else
			{
				CreatedTransaction = false;
			}

			// The enum constant's name doubles as the column name here, producing "SELECT
			// min(DataDictionaryItemId) AS MinId FROM DataDictionaryItem".
			String Qry = "SELECT min("
					+ Be_DataDictionaryItem_Data_Access.Column.DataDictionaryItemId
					+ ") AS MinId FROM " + TABLE_NAME;
			Cursor CountCurs = DbConn.rawQuery(Qry, null);
			int _MinId = CountCurs
					.getColumnIndex("MinId");
			CountCurs.moveToFirst();
			// An aggregate query returns one row even on an empty table, with MinId as NULL.
			if (CountCurs.getCount() > 0)
			{
				CountCurs.moveToPosition(0);
				// Key rule: the smallest existing id minus one, or -2 when the table is empty.
				// Examples: ids {-5, 7} give -6; an empty table gives -2.
				if (CountCurs.isNull(_MinId))
				{
					data.DataDictionaryItemId = -2;
				} else
				{
					data.DataDictionaryItemId = CountCurs.getInt(_MinId) - 1;
				}
				// A result of zero or more is replaced by -2, so keys chosen here are always
				// negative. Examples: ids {3, 10} give 2, which becomes -2; ids {0} give -1, which
				// is kept.
				if (data.DataDictionaryItemId > -1)
				{
					data.DataDictionaryItemId = -2;
				}
			} else
			{
				data.DataDictionaryItemId = -2;
			}
			CountCurs.close();
			// This marks the transaction successful before Insert runs, so Insert's row is
			// committed when the finally block ends the transaction.
			if (CreatedTransaction)
				DbConn.setTransactionSuccessful();
			// Insert appends its own "Inserted" or error text and its result becomes this method's
			// result.
			ret = Insert(data, errorMessage);
		} catch (Exception ex)
		{
			FileLogger.logException(ex);
			errorMessage.append(ex.getMessage());
			ret = false;
		} finally
		{
			if (DbConn != null)
			{
				if (CreatedTransaction && DbConn.inTransaction())
					DbConn.endTransaction();
				if (CreatedConnection && DbConn.isOpen())
					DbConn.close();
			}
		}
		return ret;
	}

	/**
	 * Overwrites every non-key column of the row whose DataDictionaryItemId equals data's key. If
	 * no row matches, nothing changes, yet the method still returns true with "Updated". A null
	 * key fails when it is unboxed for Integer.toString, and the method returns false.
	 */
	public boolean Update(Be_DataDictionaryItem data,
			StringBuilder errorMessage)
	{
		boolean ret = false;
		boolean CreatedConnection = true;
		boolean CreatedTransaction = true;

		try
		{
			if (DbConn == null || !DbConn.isOpen())
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
				CreatedConnection = true;
			} else
			{
				CreatedConnection = false;
			}

			if (!DbConn.inTransaction())
			{
				DbConn.beginTransaction();
				CreatedTransaction = true;
			} else
			{
				CreatedTransaction = false;
			}

			// The key is left out of the values, so it is only used to find the row and is never
			// changed.
			ContentValues newRec = new ContentValues();
			newRec.put(Column.DataDictionaryId.getColumnTitle(),
					data.DataDictionaryId);
			newRec.put(Column.Title.getColumnTitle(), data.Title);
			newRec.put(Column.Description.getColumnTitle(), data.Description);
			newRec.put(Column.IsPoint.getColumnTitle(), data.IsPoint);
			newRec.put(Column.IsLine.getColumnTitle(), data.IsLine);
			newRec.put(Column.IsPolygon.getColumnTitle(), data.IsPolygon);
			newRec.put(Column.IsPicture.getColumnTitle(), data.IsPicture);
			newRec.put(Column.IconId.getColumnTitle(), data.IconId);
			newRec.put(Column.Color.getColumnTitle(), data.Color);
			newRec.put(Column.FillColor.getColumnTitle(), data.FillColor);
			newRec.put(Column.Width.getColumnTitle(), data.Width);
			newRec.put(Column.Style.getColumnTitle(), data.Style);
			newRec.put(Column.TimesUsed.getColumnTitle(), data.TimesUsed);
			DbConn.update(
					TABLE_NAME,
					newRec,
					Column.DataDictionaryItemId.getColumnTitle() + "=?",
					new String[]
					{Integer.toString(data.DataDictionaryItemId)

					});
			errorMessage.append("Updated");
			ret = true;
			if (CreatedTransaction)
				DbConn.setTransactionSuccessful();
		} catch (Exception ex)
		{
			FileLogger.logException(ex);
			errorMessage.append(ex.getMessage());
			ret = false;
		} finally
		{
			if (DbConn != null)
			{
				if (CreatedTransaction && DbConn.inTransaction())
					DbConn.endTransaction();
				if (CreatedConnection && DbConn.isOpen())
					DbConn.close();
			}
		}
		return ret;
	}

	/**
	 * Removes the row whose key matches data.DataDictionaryItemId. "Deleted" and true are reported
	 * even when no row matched.
	 */
	public boolean Delete(Be_DataDictionaryItem data, StringBuilder errorMessage)
	{
		boolean ret = false;
		boolean CreatedConnection = true;
		boolean CreatedTransaction = true;

		try
		{
			if (DbConn == null || !DbConn.isOpen())
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
				CreatedConnection = true;
			} else
			{
				CreatedConnection = false;
			}

			if (!DbConn.inTransaction())
			{
				DbConn.beginTransaction();
				CreatedTransaction = true;
			} else
			{
				CreatedTransaction = false;
			}

			DbConn.delete(
					TABLE_NAME,
					Column.DataDictionaryItemId.getColumnTitle() + "=?",
					new String[]
					{
							data.DataDictionaryItemId == null ? null
									: data.DataDictionaryItemId.toString()
					});
			errorMessage.append("Deleted");
			ret = true;
			if (CreatedTransaction)
				DbConn.setTransactionSuccessful();
		} catch (Exception ex)
		{
			FileLogger.logException(ex);
			errorMessage.append(ex.getMessage());
			ret = false;
		} finally
		{
			if (DbConn != null)
			{
				if (CreatedTransaction && DbConn.inTransaction())
					DbConn.endTransaction();
				if (CreatedConnection && DbConn.isOpen())
					DbConn.close();
			}
		}
		return ret;
	}

	/**
	 * Appends one new object per matching row to outputCollection without clearing it first, and
	 * returns true even when no rows match. A failure part-way through can leave some rows already
	 * added.
	 */
	public boolean Get(SelectionSort sort, SelectionFilter filter,
			List<Be_DataDictionaryItem> outputCollection,
			StringBuilder errorMessage)
	{
		boolean ret = false;
		boolean CreatedConnection = true;
		boolean CreatedTransaction = true;

		try
		{
			if (DbConn == null || !DbConn.isOpen())
			{
				// Opens read-only, since this method only reads. It still begins a transaction
				// below when none is active.
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
						null, SQLiteDatabase.OPEN_READONLY);
				CreatedConnection = true;
			} else
			{
				CreatedConnection = false;
			}

			if (!DbConn.inTransaction())
			{
				DbConn.beginTransaction();
				CreatedTransaction = true;
			} else
			{
				CreatedTransaction = false;
			}
			// Filter and Sort stay null when no items are given, and a null selection or ORDER BY
			// tells query to omit that clause.
			String Filter = null;
			// Filter values are bound as arguments instead of being quoted into the SQL
			List<String> FilterArgs = new ArrayList<String>();
			String Sort = null;
			if (filter != null)
			{
				// Clauses are joined with AND in list order. Example: Title Like "%road%" then
				// IconId EqualTo 3 gives "Title LIKE ? AND IconId=?" with arguments {"%road%",
				// "3"}.
				for (FilterObject item : filter.Filters)
				{
					if (Filter == null)
					{
						Filter = String
								.format("%s%s?", item.FilterOnColumn
												.toString(),
										item.FilterOnType.value);
					} else
					{
						Filter += String.format(" AND %s%s?",
								item.FilterOnColumn.toString(),
								item.FilterOnType.value);
					}
					// Every value is bound as a string, in the same order as its "?" in the
					// clause.
					FilterArgs.add(item.FilterOnValue.toString());
				}
			}
			if (sort != null)
			{
				// Terms are joined with commas in list order. Example: Title Asc then TimesUsed
				// Desc gives "Title Asc, TimesUsed Desc".
				for (SortObject item : sort.SortList)
				{
					if (Sort == null)
					{
						Sort = String.format("%s %s", item.Term.toString(),
								item.Direction.toString());
					} else
					{
						Sort += String
								.format(", %s %s", item.Term.toString(),
										item.Direction.toString());
					}
				}
			}
			// A null column list selects every column, so the indexes are looked up by name below
			// rather than assumed from position.
			Cursor curs = DbConn.query(TABLE_NAME, null, Filter,
					FilterArgs.isEmpty() ? null : FilterArgs.toArray(new String[0]), null,
					null, Sort);

			int _DataDictionaryItemId = curs
					.getColumnIndex(Column.DataDictionaryItemId
							.getColumnTitle());
			int _DataDictionaryId = curs.getColumnIndex(Column.DataDictionaryId
					.getColumnTitle());
			int _Title = curs.getColumnIndex(Column.Title.getColumnTitle());
			int _Description = curs.getColumnIndex(Column.Description
					.getColumnTitle());
			int _IsPoint = curs.getColumnIndex(Column.IsPoint.getColumnTitle());
			int _IsLine = curs.getColumnIndex(Column.IsLine.getColumnTitle());
			int _IsPolygon = curs.getColumnIndex(Column.IsPolygon
					.getColumnTitle());
			int _IsPicture = curs.getColumnIndex(Column.IsPicture
					.getColumnTitle());
			int _IconId = curs.getColumnIndex(Column.IconId.getColumnTitle());
			int _Color = curs.getColumnIndex(Column.Color.getColumnTitle());
			int _FillColor = curs.getColumnIndex(Column.FillColor
					.getColumnTitle());
			int _Width = curs.getColumnIndex(Column.Width.getColumnTitle());
			int _Style = curs.getColumnIndex(Column.Style.getColumnTitle());
			int _TimesUsed = curs.getColumnIndex(Column.TimesUsed
					.getColumnTitle());
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			curs.moveToFirst();
			while (!curs.isAfterLast())
			{
				Be_DataDictionaryItem data = new Be_DataDictionaryItem();
				// A NULL column leaves that field at whatever value a new Be_DataDictionaryItem
				// starts with.
				if (!curs.isNull(_DataDictionaryItemId))
				{
					data.DataDictionaryItemId = curs
							.getInt(_DataDictionaryItemId);
				}
				if (!curs.isNull(_DataDictionaryId))
				{
					data.DataDictionaryId = curs.getInt(_DataDictionaryId);
				}
				if (!curs.isNull(_Title))
				{
					data.Title = curs.getString(_Title);
				}
				if (!curs.isNull(_Description))
				{
					data.Description = curs.getString(_Description);
				}
				if (!curs.isNull(_IsPoint))
				{
					// A flag is true when its stored value reads as an integer greater than zero;
					// zero or negative gives false.
					data.IsPoint = curs.getInt(_IsPoint) > 0 ? true : false;
				}
				if (!curs.isNull(_IsLine))
				{
					data.IsLine = curs.getInt(_IsLine) > 0 ? true : false;
				}
				if (!curs.isNull(_IsPolygon))
				{
					data.IsPolygon = curs.getInt(_IsPolygon) > 0 ? true : false;
				}
				if (!curs.isNull(_IsPicture))
				{
					data.IsPicture = curs.getInt(_IsPicture) > 0 ? true : false;
				}
				if (!curs.isNull(_IconId))
				{
					data.IconId = curs.getInt(_IconId);
				}
				if (!curs.isNull(_Color))
				{
					data.Color = curs.getString(_Color);
				}
				if (!curs.isNull(_FillColor))
				{
					data.FillColor = curs.getString(_FillColor);
				}
				if (!curs.isNull(_Width))
				{
					data.Width = curs.getDouble(_Width);
				}
				if (!curs.isNull(_Style))
				{
					data.Style = curs.getString(_Style);
				}
				if (!curs.isNull(_TimesUsed))
				{
					data.TimesUsed = curs.getInt(_TimesUsed);
				}
				// The object is added only after all fields are copied, so the list gets complete
				// objects except when a read throws partway.
				outputCollection.add(data);
				curs.moveToNext();
			}
			curs.close();
			// Reads change nothing, but marking success lets endTransaction finish normally
			// instead of rolling back.
			if (CreatedTransaction)
				DbConn.setTransactionSuccessful();
			ret = true;
		} catch (Exception ex)
		{
			FileLogger.logException(ex);
			errorMessage.append(ex.getMessage());
			ret = false;
		} finally
		{
			if (DbConn != null)
			{
				if (CreatedTransaction && DbConn.inTransaction())
					DbConn.endTransaction();
				if (CreatedConnection && DbConn.isOpen())
					DbConn.close();
			}
		}
		return ret;
	}

	/**
	 * Copies the matching row into the caller's data object, one field at a time. When no row
	 * matches, data is left untouched and the method still returns true, so the return value does
	 * not show whether the key exists. A null key throws on toString() and gives false.
	 */
	public boolean GetForKey(Integer DataDictionaryItemId,
			Be_DataDictionaryItem data, StringBuilder errorMessage)
	{
		boolean ret = false;
		boolean CreatedConnection = true;
		boolean CreatedTransaction = true;

		try
		{
			if (DbConn == null || !DbConn.isOpen())
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
						null, SQLiteDatabase.OPEN_READONLY);
				CreatedConnection = true;
			} else
			{
				CreatedConnection = false;
			}
			if (!DbConn.inTransaction())
			{
				DbConn.beginTransaction();
				CreatedTransaction = true;
			} else
			{
				CreatedTransaction = false;
			}
			// The key is written into the clause as a quoted literal, for example "
			// DataDictionaryItemId = '42'"; SQLite compares it against the INTEGER column as the
			// number 42.
			String WhereClause = " "
					+ Be_DataDictionaryItem_Data_Access.Column.DataDictionaryItemId
					+ " = '" + DataDictionaryItemId.toString() + "'";
			Cursor curs = DbConn.query(TABLE_NAME, null, WhereClause, null,
					null, null, null);

			int _DataDictionaryItemId = curs
					.getColumnIndex(Column.DataDictionaryItemId
							.getColumnTitle());
			int _DataDictionaryId = curs.getColumnIndex(Column.DataDictionaryId
					.getColumnTitle());
			int _Title = curs.getColumnIndex(Column.Title.getColumnTitle());
			int _Description = curs.getColumnIndex(Column.Description
					.getColumnTitle());
			int _IsPoint = curs.getColumnIndex(Column.IsPoint.getColumnTitle());
			int _IsLine = curs.getColumnIndex(Column.IsLine.getColumnTitle());
			int _IsPolygon = curs.getColumnIndex(Column.IsPolygon
					.getColumnTitle());
			int _IsPicture = curs.getColumnIndex(Column.IsPicture
					.getColumnTitle());
			int _IconId = curs.getColumnIndex(Column.IconId.getColumnTitle());
			int _Color = curs.getColumnIndex(Column.Color.getColumnTitle());
			int _FillColor = curs.getColumnIndex(Column.FillColor
					.getColumnTitle());
			int _Width = curs.getColumnIndex(Column.Width.getColumnTitle());
			int _Style = curs.getColumnIndex(Column.Style.getColumnTitle());
			int _TimesUsed = curs.getColumnIndex(Column.TimesUsed
					.getColumnTitle());
			curs.moveToFirst();
			// The key is the primary key, so at most one row can match and only the first row is
			// read.
			if (curs.getCount() > 0)
			{
				curs.moveToPosition(0);
				if (!curs.isNull(_DataDictionaryItemId))
				{
					data.DataDictionaryItemId = curs
							.getInt(_DataDictionaryItemId);
				}
				if (!curs.isNull(_DataDictionaryId))
				{
					data.DataDictionaryId = curs.getInt(_DataDictionaryId);
				}
				if (!curs.isNull(_Title))
				{
					data.Title = curs.getString(_Title);
				}
				if (!curs.isNull(_Description))
				{
					data.Description = curs.getString(_Description);
				}
				if (!curs.isNull(_IsPoint))
				{
					data.IsPoint = curs.getInt(_IsPoint) > 0 ? true : false;
				}
				if (!curs.isNull(_IsLine))
				{
					data.IsLine = curs.getInt(_IsLine) > 0 ? true : false;
				}
				if (!curs.isNull(_IsPolygon))
				{
					data.IsPolygon = curs.getInt(_IsPolygon) > 0 ? true : false;
				}
				if (!curs.isNull(_IsPicture))
				{
					data.IsPicture = curs.getInt(_IsPicture) > 0 ? true : false;
				}
				if (!curs.isNull(_IconId))
				{
					data.IconId = curs.getInt(_IconId);
				}
				if (!curs.isNull(_Color))
				{
					data.Color = curs.getString(_Color);
				}
				if (!curs.isNull(_FillColor))
				{
					data.FillColor = curs.getString(_FillColor);
				}
				if (!curs.isNull(_Width))
				{
					data.Width = curs.getDouble(_Width);
				}
				if (!curs.isNull(_Style))
				{
					data.Style = curs.getString(_Style);
				}
				if (!curs.isNull(_TimesUsed))
				{
					data.TimesUsed = curs.getInt(_TimesUsed);
				}
			}
			curs.close();
			if (CreatedTransaction)
				DbConn.setTransactionSuccessful();
			// Reached whether or not a row was found.
			ret = true;
		} catch (Exception ex)
		{
			FileLogger.logException(ex);
			errorMessage.append(ex.getMessage());
			ret = false;
		} finally
		{
			if (DbConn != null)
			{
				if (CreatedTransaction && DbConn.inTransaction())
					DbConn.endTransaction();
				if (CreatedConnection && DbConn.isOpen())
					DbConn.close();
			}
		}
		return ret;
	}
}
