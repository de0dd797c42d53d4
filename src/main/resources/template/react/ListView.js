import React, { useContext } from 'react';
import { Table, Modal, Button } from 'choerodon-ui/pro';
import Store from './stores';
import FormView from './FormView';

const { Column } = Table;

const ListView = () => {
  const { dataSet } = useContext(Store);
  const openForm = (record) => Modal.open({
    title: '${entityName}',
    children: <FormView record={record} />,
    onOk: () => dataSet.submit(),
    onCancel: () => dataSet.reset(),
  });
  return (
    <div className="${entityName?uncap_first}-list">
      <Button icon="add" onClick={() => openForm(dataSet.create())}>Create</Button>
      <Table dataSet={dataSet}>
<#list keyColumns + baseColumns as column>
        <Column name="${column.javaProperty}" />
</#list>
<#if keyColumns?size == 1>
        <Column
          renderer={({ record }) => (
            <span>
              <Button funcType="flat" onClick={() => openForm(record)}>Edit</Button>
              <Button funcType="flat" onClick={() => dataSet.delete(record)}>Delete</Button>
            </span>
          )}
        />
</#if>
      </Table>
    </div>
  );
};

export default ListView;
