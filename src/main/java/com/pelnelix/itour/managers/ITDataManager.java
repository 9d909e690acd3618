/*
 * Loads the tour's waypoints and connection info from bundled assets into one lazily created,
 * app-wide instance. The first call to sharedDataManager builds that instance and starts
 * initialize. initialize parses every waypoint file on a pooled background thread and then sends
 * the "DataReady" broadcast. connect.json is read on the caller's thread at the same time.
 * Waypoints are split into non-fixed and fixed lists, each with a filtered copy. Lookup and
 * grouping helpers then search those lists.
 */
package com.pelnelix.itour.managers;

import android.content.Context;
import android.content.Intent;

import com.pelnelix.cvbplistreaderalt.PIPListParser;
import com.pelnelix.itour.SerializableHashMap;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.enums.WTCategories;
import com.pelnelix.itour.enums.WTConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class ITDataManager {
	/**
	 * Assigned before initialize runs, so loadInfo's call to sharedDataManager(context) returns
	 * this same object instead of building a second one.
	 */
	static ITDataManager sharedDataManager;

	Context context;

	/**
	 * Non-fixed waypoints from every WT_FILES asset; fixed ones go to fixedWayPoints. The two
	 * filtered lists are shallow ArrayList clones of these, so removing from a filtered list
	 * leaves the source lists intact.
	 */
	public ArrayList<ITWayPoint> wayPoints;
	public ArrayList<ITWayPoint> filteredWayPoints;
	public ArrayList<ITWayPoint> fixedWayPoints;
	public ArrayList<ITWayPoint> filteredFixedWayPoints;
	public JSONArray info;
	/**
	 * Written by each wayPointWith... lookup and wayPointMain; it holds the last result, or null
	 * after a miss or an exception.
	 */
	ITWayPoint currentWayPoint;

	private ITDataManager(Context ctx) {
		context = ctx;
	}

	/**
	 * Later calls ignore their context argument and return the existing instance. The lists are
	 * created before initialize so the background load has somewhere to add fixed waypoints.
	 */
	public static ITDataManager sharedDataManager(Context context) {
		if (sharedDataManager == null) {
			sharedDataManager = new ITDataManager(context);
			sharedDataManager.wayPoints = new ArrayList<ITWayPoint>();
			sharedDataManager.filteredWayPoints = new ArrayList<ITWayPoint>();
			sharedDataManager.fixedWayPoints = new ArrayList<ITWayPoint>();
			sharedDataManager.filteredFixedWayPoints = new ArrayList<ITWayPoint>();
			sharedDataManager.initialize();
		}
		return sharedDataManager;
	}

	public void initialize() {
		try {
            // The broadcast is sent only after loadWayPoints returns, even when some files failed.
            // Receivers can therefore read the lists once it arrives, while loadInfo meanwhile
            // runs on the calling thread.
            Executors.newCachedThreadPool().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    sharedDataManager.loadWayPoints();
                    sharedDataManager.sendDataReadyBroadcast();
                    
                }
            });
			this.loadInfo();			
		} catch (Exception e) {
		}
	}

	public void sendDataReadyBroadcast() {
		Intent intent = new Intent();
		// The action and the extra key are both the package name followed by "DataReady", and the
		// extra is always true. Receivers must register for exactly that action.
		intent.setAction(context.getPackageName() + "DataReady");
		intent.putExtra(context.getPackageName() + "DataReady", true);
		context.sendBroadcast(intent);
	}

	public void loadInfo() {
		try {

			// load info
			InputStream inputStream = context.getResources().getAssets()
					.open("connect.json");
			ByteArrayOutputStream array = new ByteArrayOutputStream();
			try {
				// Copies the asset one byte at a time; if a read fails partway, the bytes read so
				// far are still passed to the JSON parser below.
				for (int ctr = inputStream.read(); ctr != -1; ctr = inputStream
						.read()) {
					array.write(ctr);
				}
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The file must hold a JSON array at top level; otherwise the JSONException is logged
			// and info keeps its previous value, null on the first load.
			JSONArray tmpInfoDicts = new JSONArray(array.toString());

			sharedDataManager(context).info = tmpInfoDicts;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups the given waypoints by the value of one key in their key/value map and sorts each
	 * group by title. For example, values "B", missing and "B" give {"B": [w1, w3], "All": [w2]}.
	 */
	public HashMap<String, ArrayList<ITWayPoint>> filteredGroupedWaypointsByField(
			ArrayList<ITWayPoint> wps, String _field) {
		try {
			SerializableHashMap<String, ArrayList<ITWayPoint>> groupedWayPoints = new SerializableHashMap<String, ArrayList<ITWayPoint>>();

			for (ITWayPoint waypoint : wps) {
				String fieldValue = waypoint.getKeyVals().get(_field);

				// Waypoints lacking the field share the "All" group with any waypoint whose value
				// is literally "All".
				if (fieldValue == null) {
					fieldValue = "All";
				}

				if (groupedWayPoints.containsKey(fieldValue)) {
					ArrayList<ITWayPoint> waypoints = groupedWayPoints
							.get(fieldValue);
					waypoints.add(waypoint);
					groupedWayPoints.put(fieldValue, waypoints);
				} else {
					ArrayList<ITWayPoint> waypoints = new ArrayList<ITWayPoint>();
					waypoints.add(waypoint);
					groupedWayPoints.put(fieldValue, waypoints);
				}
			}
            
            for (String key : groupedWayPoints.keySet())
            {
                ArrayList<ITWayPoint> waypoints = groupedWayPoints.get(key);
                
                Collections.sort(waypoints, new ITWayPointComparator());
            }
            
			return groupedWayPoints;

		} catch (Exception e) {
		}
		// Any exception, such as a null title reached during sorting, discards the partial
		// grouping and yields an empty map.
		return new SerializableHashMap<String, ArrayList<ITWayPoint>>();
	}
    
    /**
     * Orders by title with case-sensitive String.compareTo, so "Zoo" sorts before "apple".
     */
    public class ITWayPointComparator  implements Comparator
    {
        
        @Override
        public int compare(Object lhs, Object rhs) {
            ITWayPoint lobj = (ITWayPoint)lhs;
            ITWayPoint robj = (ITWayPoint)rhs;
            
            return lobj.getTitle().compareTo(robj.getTitle());
        }
    }

	/**
	 * Linear search of non-fixed waypoints only, returning the first whose unique identifier
	 * matches ignoring case. A null _id makes compareToIgnoreCase throw, and the catch turns that
	 * into null.
	 */
	public ITWayPoint wayPointWithID(String _id) {
		try {
			currentWayPoint = null;

			for (ITWayPoint poi : wayPoints) {
				if (poi.getUniqueidentifier().compareToIgnoreCase(_id) == 0) {
					currentWayPoint = poi;
					break;
				}
			}
		} catch (Exception e) {
			currentWayPoint = null;
		}

		return currentWayPoint;
	}

	/**
	 * Returns the first non-fixed waypoint whose "Main" value equals "1" ignoring case, or null.
	 */
	public ITWayPoint wayPointMain() {
		try {
			currentWayPoint = null;

			for (ITWayPoint poi : wayPoints) {
				if (poi.getKeyVals().containsKey("Main"))
					if (poi.getKeyVals().get("Main")
							.compareToIgnoreCase("1") == 0) {
						currentWayPoint = poi;
						break;
					}
			}
		} catch (Exception e) {
			currentWayPoint = null;
		}

		return currentWayPoint;
	}

	/**
	 * Same search as wayPointWithID, matching on title.
	 */
	public ITWayPoint wayPointWithTitle(String _title) {
		try {
			currentWayPoint = null;

			for (ITWayPoint poi : wayPoints) {
				if (poi.getTitle().compareToIgnoreCase(_title) == 0) {
					currentWayPoint = poi;
					break;
				}
			}
		} catch (Exception e) {
			currentWayPoint = null;
		}

		return currentWayPoint;
	}

	@SuppressWarnings("unchecked")
	public void loadWayPoints() {
		// Only wayPoints is replaced here; fixedWayPoints keeps any entries it already holds and
		// is appended to.
		wayPoints = new ArrayList<ITWayPoint>();
		
		try {
			for (int i = 0; i < WTConstants.WT_FILES.length; i++) {
				try {
					PIPListParser parser = new PIPListParser(context
							.getResources().getAssets()
							.open(WTConstants.WT_FILES[i] + ".xml"));
					ArrayList<ArrayList<Object>> tmpWayPoints = (ArrayList<ArrayList<Object>>) parser.root;
					// Ids restart at 1 for each file and count fixed and non-fixed entries
					// together, so two files can produce the same id.
					int _id = 1;
					// annotations.xml is parsed again for every file, and every waypoint of that
					// file receives the same list.
					ArrayList<ArrayList<Object>> tmpAnnotations = getRawAnnotations();
					for (ArrayList<Object> wayPoint : tmpWayPoints) {
						ITWayPoint waypoint = new ITWayPoint(wayPoint, _id,
								context);
						waypoint.setAnnotations(tmpAnnotations);

						if (!waypoint.isFixed()) {
							wayPoints.add(waypoint);
						} else {
							fixedWayPoints.add(waypoint);
						}
						_id += 1;
					}

					// Refreshed after each file, so the filtered lists always mirror all files
					// loaded so far.
					filteredWayPoints = (ArrayList<ITWayPoint>) wayPoints
							.clone();
					filteredFixedWayPoints = (ArrayList<ITWayPoint>) fixedWayPoints
							.clone();

				} catch (Exception e) {
					// A file that fails to open or parse is logged and skipped; waypoints from
					// earlier files are kept.
					e.printStackTrace();
				}
			}			
			return;
		} catch (Exception e) {
		}
		
	}

	/**
	 * Parses one asset file without touching the shared lists and returns only its non-fixed
	 * waypoints, numbered from 1. On failure, the waypoints built before the error are returned.
	 */
	public ArrayList<ITWayPoint> getWayPointsFromFile(
			String filename, WTCategories category) {
		ArrayList<ITWayPoint> _wayPoints = new ArrayList<ITWayPoint>();
		ArrayList<ITWayPoint> _locations = new ArrayList<ITWayPoint>();

		try {
			PIPListParser parser = new PIPListParser(context.getResources()
					.getAssets().open(filename + ".xml"));
			@SuppressWarnings("unchecked")
			ArrayList<ArrayList<Object>> tmpWayPoints = (ArrayList<ArrayList<Object>>) parser.root;
			int _id = 1;
			ArrayList<ArrayList<Object>> tmpAnnotations = getRawAnnotations();
			for (ArrayList<Object> wayPoint : tmpWayPoints) {
				ITWayPoint waypoint = new ITWayPoint(wayPoint, _id, context);
				waypoint.setAnnotations(tmpAnnotations);
				if (!waypoint.isFixed()) {
					_wayPoints.add(waypoint);
				} else {
					_locations.add(waypoint);
				}
				_id += 1;
			}
			
			return _wayPoints;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return _wayPoints;
	}
	
	/**
	 * Counterpart of getWayPointsFromFile that returns only the fixed waypoints of the file.
	 */
	public ArrayList<ITWayPoint> getFixedWayPointsFromFile(
			String filename, WTCategories category) {
		ArrayList<ITWayPoint> _wayPoints = new ArrayList<ITWayPoint>();
		ArrayList<ITWayPoint> _locations = new ArrayList<ITWayPoint>();

		try {
			PIPListParser parser = new PIPListParser(context.getResources()
					.getAssets().open(filename + ".xml"));
			@SuppressWarnings("unchecked")
			ArrayList<ArrayList<Object>> tmpWayPoints = (ArrayList<ArrayList<Object>>) parser.root;
			int _id = 1;
			ArrayList<ArrayList<Object>> tmpAnnotations = getRawAnnotations();
			for (ArrayList<Object> wayPoint : tmpWayPoints) {
				ITWayPoint waypoint = new ITWayPoint(wayPoint, _id, context);
				waypoint.setAnnotations(tmpAnnotations);
				if (!waypoint.isFixed()) {
					_wayPoints.add(waypoint);
				} else {
					_locations.add(waypoint);
				}
				_id += 1;
			}
			
			return _locations;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return _locations;
	}

	/**
	 * Parses annotations.xml on every call. An IOException yields an empty list, while other
	 * exceptions from the parser or the cast reach the caller.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ArrayList<Object>> getRawAnnotations() {
		ArrayList<ArrayList<Object>> rawAnnotations = null;

		try {
			PIPListParser parser = new PIPListParser(context.getResources()
					.getAssets().open("annotations.xml"));
			rawAnnotations = (ArrayList<ArrayList<Object>>) parser.root;
		} catch (IOException e) {
			e.printStackTrace();
			rawAnnotations = new ArrayList<ArrayList<Object>>();
		}

		return rawAnnotations;
	}
	
	/**
	 * Lower-cases the text, then upper-cases the first letter at the start and after each
	 * whitespace, '.' or apostrophe. "o'NEIL st.john" becomes "O'Neil St.John", and "3rd ave"
	 * becomes "3Rd Ave" because a digit neither counts as a letter nor resets the flag.
	 */
	public static String capitalizeString(String string) {
		  char[] chars = string.toLowerCase().toCharArray();
		  boolean found = false;
		  for (int i = 0; i < chars.length; i++) {
		    if (!found && Character.isLetter(chars[i])) {
		      chars[i] = Character.toUpperCase(chars[i]);
		      found = true;
		    } else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') { // You can add other chars here
		      found = false;
		    }
		  }
		  return String.valueOf(chars);
		}
}
