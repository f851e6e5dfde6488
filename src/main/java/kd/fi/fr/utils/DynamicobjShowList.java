/*
 * List plugin that builds list columns and fast filters at runtime from custom params on the form
 * show parameter: "entity" names the entity whose metadata is read, and "showFields" gives field
 * keys in display order. beforeCreateListColumns replaces all list columns, and
 * filterContainerInit replaces the fast filter columns with the same fields minus two keys. A
 * field is kept only when the part before its first dot is a field of the entity, and a dotted key
 * such as "bank.name" takes the caption of its root field "bank".
 */
package kd.fi.fr.utils;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.plugin.AbstractListPlugin;

public class DynamicobjShowList extends AbstractListPlugin
{	
	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args)
	{
		FormShowParameter lsp = this.getView().getFormShowParameter();
		// Unchecked cast of the custom param; when showFields is absent the loop below throws on
		// size().
		List<String> listColumns = (List<String>) lsp.getCustomParam("showFields");
		
		List<IListColumn> columns = args.getListColumns();
		
		// Existing columns are dropped so only the requested fields are shown.
		columns.clear();

		MainEntityType dt = EntityMetadataCache.getDataEntityType(this.getEntityKey());
		Map<String,IDataEntityProperty> allFields = dt.getAllFields(); 
		for (int i = 0; i < listColumns.size(); i++)
		{
			String field = listColumns.get(i);
			String [] split = field.split("\\.");
			if(allFields.containsKey(split[0]))
			{	
				IDataEntityProperty property = allFields.get(split[0]);
				String columnDisplayName = property.getDisplayName().toString();
				// The sequence is the 1-based position in showFields, so skipped fields leave gaps
				// in the numbering.
				columns.add(this.createListColumn(field, columnDisplayName, i+1));
				
			}
		}
	}
	private ListColumn createListColumn(String key, String columnDisplayName, int colIndex)
	{
		ListColumn col = new ListColumn();
		col.setCaption(new LocaleString(columnDisplayName));
		col.setKey(key);
		col.setListFieldKey(key);
		col.setFieldName(key);
		col.setSeq(colIndex);
		col.setVisible(11);
		return col;
	}
	
	@Override
	public void filterContainerInit (FilterContainerInitArgs args) {
		List<FilterColumn> fastFilterColumns = args.getFastFilterColumns();
		// Removing the list from itself empties it, so only the filters added below remain.
		fastFilterColumns.removeAll(fastFilterColumns);
		
		FormShowParameter lsp = this.getView().getFormShowParameter();
		List<String> listColumns = (List<String>) lsp.getCustomParam("showFields");
		
		
		MainEntityType dt = EntityMetadataCache.getDataEntityType(this.getEntityKey());
		Map<String,IDataEntityProperty> allFields = dt.getAllFields(); 

		
		for (int i = 0; i < listColumns.size(); i++)
		{
			String field = listColumns.get(i);
			String [] split = field.split("\\.");
			// isdefault_bank and isdefaultrec still get list columns but never a fast filter.
			if(allFields.containsKey(split[0]) && !field.equals("isdefault_bank") && !field.equals("isdefaultrec"))
			{	
				IDataEntityProperty property = allFields.get(split[0]);
				String columnDisplayName = property.getDisplayName().toString();
				FilterColumn filterColumn = this.createFilterColumn(field, columnDisplayName);
				args.addFilterColumn(filterColumn);
			}
		}
		
	}
	private FilterColumn createFilterColumn(String key, String columnDisplayName) {
		FilterColumn col = new FilterColumn(key);
		col.setCaption(new LocaleString(columnDisplayName));
		return col;
	}
	private String getEntityKey()
	{
		// Read by both hooks to pick the entity whose metadata supplies the field captions.
		return (String) getView().getFormShowParameter().getCustomParam("entity");
	}
	private String getEntryKey()
	{
		return (String) getView().getFormShowParameter().getCustomParam("entry");
	}
	private String isEntryMain()
	{
		return (String) getView().getFormShowParameter().getCustomParam("isEntryMain");
	}
}
